/* Stand-in for the absent framework: the users (schemas) of an Oracle database. */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OraUser {
	private Connection conn;

	public OraUser(Connection conn) {
		this.conn = conn;
	}

	public List<Map<String, String>> getAllUser() throws SQLException {
		return SqlQueryUtil.selectStrMapList(conn, "select username as \"user_name\" from all_users order by username");
	}
}
