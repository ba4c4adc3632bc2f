/* Stand-in for the absent framework's SQL parser: a query. */
package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.AbsStmt;

public class AbsSelStmt extends AbsStmt {

	public AbsSelStmt(Enum<?> type) {
		super(type);
	}
}
