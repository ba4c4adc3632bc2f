/* Stand-in for the absent framework's SQL parser: EXTRACT(field FROM exp). */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class ExtractExp extends AbsExp {
	private AbsExp exp;

	public ExtractExp(String text, AbsExp exp) {
		super(OraExpEnum.EXTRACT, text);
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
