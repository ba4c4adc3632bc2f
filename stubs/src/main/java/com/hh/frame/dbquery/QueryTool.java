/* Stand-in for the absent framework: runs a query and keeps its first page, in memory and as a file in its folder. */
package com.hh.frame.dbquery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class QueryTool {
	protected Connection conn;
	protected String sql;
	protected File dir;
	protected int numPerPage;
	private volatile Statement stmt;
	private List<List<String>> page;

	public QueryTool(Connection conn, String sql, File dir, int numPerPage) {
		this.conn = conn;
		this.sql = sql;
		this.dir = dir;
		this.numPerPage = numPerPage;
	}

	/**
	 * Runs the query. The page is the column labels, then up to numPerPage rows as strings; it is
	 * written to dir/page1.txt, one tab-separated row a line.
	 */
	public List<List<String>> first() throws SQLException, IOException {
		page = new ArrayList<>();
		try (Statement st = conn.createStatement()) {
			stmt = st;
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			List<String> head = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				head.add(md.getColumnLabel(i));
			}
			page.add(head);
			while (page.size() <= numPerPage && rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= head.size(); i++) {
					row.add(value(head.get(i - 1), rs.getString(i)));
				}
				page.add(row);
			}
		} finally {
			stmt = null;
		}
		List<String> lines = new ArrayList<>();
		for (List<String> row : page) {
			lines.add(String.join("\t", row));
		}
		FileUtils.writeLines(new File(dir, "page1.txt"), StandardCharsets.UTF_8.name(), lines);
		return page;
	}

	/**
	 * The page that first() read.
	 */
	public List<List<String>> getPage() {
		return page;
	}

	/**
	 * How a value of the column is shown; a subclass may change it.
	 */
	protected String value(String column, String value) {
		return value;
	}

	public void cancel() throws SQLException {
		Statement st = stmt;
		if (st != null) {
			st.cancel();
		}
	}
}
