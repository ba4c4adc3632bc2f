/* Stand-in for the absent framework's SQL formatter: the kinds of code a statement is cut into. */
package com.hh.frame.parser.sql_fmt2.base;

public enum CodeType {
	WORD, CHAR, GROUP
}
