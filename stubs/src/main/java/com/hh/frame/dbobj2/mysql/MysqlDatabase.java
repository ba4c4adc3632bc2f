/* Stand-in for the absent framework: the databases of a MySQL or MariaDB server. */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MysqlDatabase {
	private Connection conn;

	public MysqlDatabase(Connection conn) {
		this.conn = conn;
	}

	public List<Map<String, String>> getAllSchema() throws SQLException {
		return SqlQueryUtil.selectStrMapList(conn,
				"select schema_name as database_name from information_schema.schemata order by schema_name");
	}
}
