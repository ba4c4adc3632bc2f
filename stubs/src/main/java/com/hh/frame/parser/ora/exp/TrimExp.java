/* Stand-in for the absent framework's SQL parser: TRIM([chars FROM] exp). */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class TrimExp extends AbsExp {
	private AbsExp trimExp;
	private AbsExp fromExp;

	public TrimExp(String text, AbsExp trimExp, AbsExp fromExp) {
		super(OraExpEnum.TRIM, text);
		this.trimExp = trimExp;
		this.fromExp = fromExp;
	}

	public AbsExp getTrimExp() {
		return trimExp;
	}

	public AbsExp getFromExp() {
		return fromExp;
	}
}
