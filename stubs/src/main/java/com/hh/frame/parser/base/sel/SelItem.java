/* Stand-in for the absent framework's SQL parser: one select item and its alias, null when it has none. */
package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

public class SelItem {
	private AbsExp exp;
	private String aName;

	public SelItem(AbsExp exp, String aName) {
		this.exp = exp;
		this.aName = aName;
	}

	public AbsExp getExp() {
		return exp;
	}

	public String getaName() {
		return aName;
	}
}
