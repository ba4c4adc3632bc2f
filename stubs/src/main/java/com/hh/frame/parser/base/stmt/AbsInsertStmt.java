/* Stand-in for the absent framework's SQL parser: an INSERT, with its SELECT or its VALUES expressions. */
package com.hh.frame.parser.base.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;

import java.util.ArrayList;
import java.util.List;

public class AbsInsertStmt extends AbsStmt {
	private Values values = new Values();

	public AbsInsertStmt(Enum<?> type) {
		super(type);
	}

	public Values getValues() {
		return values;
	}

	public static class Values {
		private AbsSelStmt sel;
		private List<AbsExp> valueExp = new ArrayList<>();

		public AbsSelStmt getSel() {
			return sel;
		}

		public void setSel(AbsSelStmt sel) {
			this.sel = sel;
		}

		public List<AbsExp> getValueExp() {
			return valueExp;
		}
	}
}
