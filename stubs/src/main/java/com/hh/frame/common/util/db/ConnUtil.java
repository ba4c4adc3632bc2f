/* Stand-in for the absent framework: opens and closes JDBC connections. */
package com.hh.frame.common.util.db;

import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnUtil {

	public static Connection getConn(JdbcBean jdbc) throws SQLException {
		return DriverManager.getConnection(jdbc.getUrl(), jdbc.getUser(), jdbc.getPassword());
	}

	/**
	 * Closes quietly; a null connection is ignored.
	 */
	public static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			// 关闭失败时忽略
		}
	}
}
