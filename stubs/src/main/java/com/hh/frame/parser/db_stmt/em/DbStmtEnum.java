/* Stand-in for the absent framework's SQL parser: statement types of the other databases; other is anything else. */
package com.hh.frame.parser.db_stmt.em;

public enum DbStmtEnum {
	select, insert, update, delete, merge, create, alter, drop, truncate, comment, grant, revoke,
	begin, call, commit, rollback, other
}
