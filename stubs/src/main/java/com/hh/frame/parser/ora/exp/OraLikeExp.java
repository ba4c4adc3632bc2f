/* Stand-in for the absent framework's SQL parser: LIKE with its pattern and escape. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class OraLikeExp extends AbsExp {
	private AbsExp exp;
	private AbsExp lExp;
	private AbsExp escape;

	public OraLikeExp(String text, AbsExp exp, AbsExp lExp, AbsExp escape) {
		super(OraExpEnum.LIKE, text);
		this.exp = exp;
		this.lExp = lExp;
		this.escape = escape;
	}

	public AbsExp getExp() {
		return exp;
	}

	public AbsExp getlExp() {
		return lExp;
	}

	public AbsExp getEscape() {
		return escape;
	}
}
