/* Stand-in for the absent framework: the schemas of an hhdb or PostgreSQL database, read from the hh_ or pg_ catalog. */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class HHdbDatabase {
	private Connection conn;
	private HHdbPgsqlPrefixEnum prefix;

	public HHdbDatabase(Connection conn, String dbName, HHdbPgsqlPrefixEnum prefix) {
		this.conn = conn;
		this.prefix = prefix;
	}

	public List<Map<String, String>> getAllSchema() throws SQLException {
		return SqlQueryUtil.selectStrMapList(conn,
				"select nspname as name from " + prefix.name() + "_namespace order by nspname");
	}
}
