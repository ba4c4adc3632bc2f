/* Stand-in for the absent framework's SQL parser: IN, whose right side is a list, a subquery or a single expression. */
package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.base.sel.AbsSelStmt;

public class AbsInExp extends AbsExp {
	private AbsExp exp;
	private AbsExp singleExp;
	private AbsGroupListExp groupListExp;
	private AbsSelStmt selStmt;

	public AbsInExp(Enum<?> type, String text, AbsExp exp, AbsExp singleExp, AbsGroupListExp groupListExp,
			AbsSelStmt selStmt) {
		super(type, text);
		this.exp = exp;
		this.singleExp = singleExp;
		this.groupListExp = groupListExp;
		this.selStmt = selStmt;
	}

	public AbsExp getExp() {
		return exp;
	}

	public AbsExp getSingleExp() {
		return singleExp;
	}

	public AbsGroupListExp getGroupListExp() {
		return groupListExp;
	}

	public AbsSelStmt getSelStmt() {
		return selStmt;
	}
}
