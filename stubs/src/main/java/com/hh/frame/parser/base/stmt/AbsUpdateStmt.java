/* Stand-in for the absent framework's SQL parser: an UPDATE: the updated table and its sources, the SET values and the WHERE. */
package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.DataRef;

import java.util.ArrayList;
import java.util.List;

public class AbsUpdateStmt extends AbsStmt {
	private List<DataRef> ds = new ArrayList<>();
	private List<AbsExp> vExps = new ArrayList<>();
	private AbsExp wExp;

	public AbsUpdateStmt(Enum<?> type) {
		super(type);
	}

	public List<DataRef> getDs() {
		return ds;
	}

	public List<AbsExp> getvExps() {
		return vExps;
	}

	public AbsExp getwExp() {
		return wExp;
	}

	public void setwExp(AbsExp wExp) {
		this.wExp = wExp;
	}
}
