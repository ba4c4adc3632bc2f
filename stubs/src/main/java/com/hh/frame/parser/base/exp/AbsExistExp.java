/* Stand-in for the absent framework's SQL parser: EXISTS and its subquery. */
package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class AbsExistExp extends AbsExp {
	private AbsSelStmt sel;

	public AbsExistExp(String text, AbsSelStmt sel) {
		super(OraExpEnum.OTHER, text);
		this.sel = sel;
	}

	public AbsSelStmt getSel() {
		return sel;
	}
}
