/* Stand-in for the absent framework's SQL parser: DB2 statement types; OTHER is anything else. */
package com.hh.frame.parser.db2.stmt;

public enum Db2StmtType {
	SELECT, WITH, INSERT, UPDATE, DELETE, MERGE, CREATE, ALTER, DROP, TRUNCATE, COMMENT, GRANT, REVOKE,
	BEGIN, CALL, COMMIT, ROLLBACK, OTHER
}
