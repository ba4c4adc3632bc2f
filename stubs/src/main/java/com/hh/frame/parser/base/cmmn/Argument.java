/* Stand-in for the absent framework's SQL parser: one argument of a function. */
package com.hh.frame.parser.base.cmmn;

import com.hh.frame.parser.base.exp.AbsExp;

public class Argument {
	private AbsExp exp;

	public Argument(AbsExp exp) {
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
