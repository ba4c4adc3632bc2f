/* Stand-in for the absent framework's SQL parser: a parenthesised list of expressions. */
package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.ora.em.OraExpEnum;

import java.util.List;

public class AbsGroupListExp extends AbsExp {
	private List<AbsExp> subExps;

	public AbsGroupListExp(String text, List<AbsExp> subExps) {
		super(OraExpEnum.OTHER, text);
		this.subExps = subExps;
	}

	public List<AbsExp> getSubExps() {
		return subExps;
	}
}
