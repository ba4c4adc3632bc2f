/* Stand-in for the absent framework's SQL parser: PostgreSQL and hhdb statement types; GROUP opens with '(', DO_FUN is DO; OTHER is anything else. */
package com.hh.frame.parser.hh.em;

public enum PgStmtEnum {
	SELECT, WITH, GROUP, INSERT, UPDATE, DELETE, MERGE, CREATE, ALTER, DROP, TRUNCATE, COMMENT, GRANT, REVOKE,
	BEGIN, CALL, DO_FUN, EXPLAIN, COMMIT, ROLLBACK, OTHER
}
