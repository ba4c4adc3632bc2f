/* Stand-in for the absent framework's SQL parser: AND, OR or an arithmetic operation over its sub-expressions. */
package com.hh.frame.parser.base.exp;

import java.util.List;

public class AbsCalExp extends AbsExp {
	private List<AbsExp> subExps;

	public AbsCalExp(Enum<?> type, String text, List<AbsExp> subExps) {
		super(type, text);
		this.subExps = subExps;
	}

	public List<AbsExp> getSubExps() {
		return subExps;
	}
}
