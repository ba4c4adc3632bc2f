/* Stand-in for the absent framework's SQL parser: a query of the generic dialect; it reads as an OraSelStmt. */
package com.hh.frame.parser.db_stmt.stmt.sel;

import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.ora.stmt.OraSelStmt;

public class DbSelStmt extends OraSelStmt {

	public DbSelStmt(String text) {
		super(DbStmtEnum.select, text);
	}
}
