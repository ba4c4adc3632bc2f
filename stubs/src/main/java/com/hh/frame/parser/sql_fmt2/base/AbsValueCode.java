/* Stand-in for the absent framework's SQL formatter: a code with its text. */
package com.hh.frame.parser.sql_fmt2.base;

public class AbsValueCode extends AbsSqlCode {
	private String value;

	public AbsValueCode(CodeType type, String value) {
		super(type);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
