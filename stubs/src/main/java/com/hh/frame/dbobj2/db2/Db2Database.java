/* Stand-in for the absent framework: the schemas of a DB2 database. */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Db2Database {
	private Connection conn;

	public Db2Database(Connection conn) {
		this.conn = conn;
	}

	public List<Map<String, String>> getAllSchema() throws SQLException {
		return SqlQueryUtil.selectStrMapList(conn,
				"select trim(schemaname) as \"schema_name\" from syscat.schemata order by schemaname");
	}
}
