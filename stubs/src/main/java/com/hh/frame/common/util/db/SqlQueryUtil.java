/* Stand-in for the absent framework: small query helpers that read whole results into lists and maps. */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlQueryUtil {

	/**
	 * Row 0 holds the column labels, the rows follow as objects.
	 */
	public static List<List<Object>> selectList(Connection conn, String sql) throws SQLException {
		List<List<Object>> list = new ArrayList<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			List<Object> head = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				head.add(md.getColumnLabel(i));
			}
			list.add(head);
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * The first column of every row, as strings.
	 */
	public static List<String> selectOneColumn(Connection conn, String sql) throws SQLException {
		List<String> list = new ArrayList<>();
		for (Map<String, String> row : selectStrMapList(conn, sql)) {
			list.add(row.values().iterator().next());
		}
		return list;
	}

	/**
	 * The first row, label to string; empty when there is no row.
	 */
	public static Map<String, String> selectOneStrMap(Connection conn, String sql) throws SQLException {
		List<Map<String, String>> list = selectStrMapList(conn, sql);
		return list.isEmpty() ? new LinkedHashMap<>() : list.get(0);
	}

	/**
	 * As selectOneStrMap; closeConn true closes the connection afterwards.
	 */
	public static Map<String, String> selectOneStrMapByStat(boolean closeConn, Connection conn, String sql)
			throws SQLException {
		try {
			return selectOneStrMap(conn, sql);
		} finally {
			if (closeConn) {
				ConnUtil.close(conn);
			}
		}
	}

	/**
	 * Every row, label to string, in column order.
	 */
	public static List<Map<String, String>> selectStrMapList(Connection conn, String sql) throws SQLException {
		List<Map<String, String>> list = new ArrayList<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getString(i));
				}
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * How many rows the query returns.
	 */
	public static int getCountSql(Connection conn, String sql) throws SQLException {
		int count = 0;
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next()) {
				count++;
			}
		}
		return count;
	}
}
