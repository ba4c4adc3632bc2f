/* Stand-in for the absent framework's SQL parser: BETWEEN with its two bounds. */
package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.ora.em.OraExpEnum;

public class AbsBetweenExp extends AbsExp {
	private AbsExp btwExp;
	private AbsExp andExp;

	public AbsBetweenExp(String text, AbsExp btwExp, AbsExp andExp) {
		super(OraExpEnum.OTHER, text);
		this.btwExp = btwExp;
		this.andExp = andExp;
	}

	public AbsExp getBtwExp() {
		return btwExp;
	}

	public AbsExp getAndExp() {
		return andExp;
	}
}
