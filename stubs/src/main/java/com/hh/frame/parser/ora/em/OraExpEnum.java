/* Stand-in for the absent framework's SQL parser: the kinds of expression; OTHER is constants and every other form. */
package com.hh.frame.parser.ora.em;

public enum OraExpEnum {
	VAR, CMP, CAL, FUN, ANALYTIC_FUN, UNARY, LIKE, IN, TRIM, EXTRACT, OTHER
}
