/* Stand-in for the absent framework's SQL parser: SQL Server statement types; OTHER is anything else. */
package com.hh.frame.parser.sqlserver.em;

public enum SqlServerStmtType {
	SELECT, WITH, INSERT, UPDATE, DELETE, MERGE, CREATE, ALTER, DROP, TRUNCATE, COMMENT, GRANT, REVOKE,
	BEGIN, CALL, EXEC, IF, WHILE, DECLARE, GO, COMMIT, ROLLBACK, OTHER
}
