/* Stand-in for the absent framework's SQL formatter: one code of a statement. */
package com.hh.frame.parser.sql_fmt2.base;

public abstract class AbsSqlCode {
	private CodeType type;

	protected AbsSqlCode(CodeType type) {
		this.type = type;
	}

	public CodeType getType() {
		return type;
	}
}
