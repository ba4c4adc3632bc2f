/* Stand-in for the absent framework's SQL parser: an expression; its text is what toString gives. */
package com.hh.frame.parser.base.exp;

public class AbsExp {
	private Enum<?> type;
	private String text;

	public AbsExp(Enum<?> type, String text) {
		this.type = type;
		this.text = text;
	}

	public Enum<?> getType() {
		return type;
	}

	@Override
	public String toString() {
		return text;
	}
}
