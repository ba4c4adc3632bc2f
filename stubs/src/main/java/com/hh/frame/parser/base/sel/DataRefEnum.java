/* Stand-in for the absent framework's SQL parser: the kinds of source: STR a named table, SEL a subquery, OTHER anything else. */
package com.hh.frame.parser.base.sel;

public enum DataRefEnum {
	STR, SEL, OTHER
}
