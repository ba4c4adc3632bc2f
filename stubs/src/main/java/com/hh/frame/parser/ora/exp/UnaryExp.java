/* Stand-in for the absent framework's SQL parser: NOT, a sign, or IS [NOT] NULL on one expression. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class UnaryExp extends AbsExp {
	private AbsExp exp;

	public UnaryExp(String text, AbsExp exp) {
		super(OraExpEnum.UNARY, text);
		this.exp = exp;
	}

	public AbsExp getExp() {
		return exp;
	}
}
