/* Stand-in for the absent framework's SQL parser: one statement, its place and its dialect's type. */
package com.hh.frame.parser;

public class AbsStmt {
	private PosBean pos;
	private Enum<?> type;

	public AbsStmt(Enum<?> type) {
		this.type = type;
	}

	public PosBean getPos() {
		return pos;
	}

	public void setPos(PosBean pos) {
		this.pos = pos;
	}

	public Enum<?> getType() {
		return type;
	}
}
