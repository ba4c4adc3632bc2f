/* Stand-in for the absent framework's SQL parser: a comparison of two expressions. */
package com.hh.frame.parser.base.exp;

public class AbsCmpExp extends AbsExp {
	private AbsExp lExp;
	private AbsExp rExp;

	public AbsCmpExp(Enum<?> type, String text, AbsExp lExp, AbsExp rExp) {
		super(type, text);
		this.lExp = lExp;
		this.rExp = rExp;
	}

	public AbsExp getlExp() {
		return lExp;
	}

	public AbsExp getrExp() {
		return rExp;
	}
}
