/* Stand-in for the absent framework's SQL parser: MySQL and MariaDB statement types; OTHER is anything else. */
package com.hh.frame.parser.mysql.em;

public enum MysqlStmtEnum {
	SELECT, SHOW, DESC, INSERT, UPDATE, DELETE, MERGE, CREATE, ALTER, DROP, TRUNCATE, COMMENT, GRANT, REVOKE,
	BEGIN, CALL, EXPLAIN, COMMIT, ROLLBACK, OTHER
}
