/* Stand-in for the absent framework's SQL parser: Oracle statement types; OTHER is anything else. */
package com.hh.frame.parser.ora.em;

public enum OraStmtEnum {
	SELECT, INSERT, INSERT_ALL, UPDATE, DELETE, MERGE, CREATE, ALTER, DROP, TRUNCATE, COMMENT, GRANT, REVOKE,
	BEGIN, CALL_PROC, CALL_EXP, EXPLAIN, COMMIT, ROLLBACK, OTHER
}
