package com.hh.frame.sqlwin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a procedural block (a PostgreSQL DO block, an Oracle or DB2 BEGIN or CALL block) and
 * returns the messages the server sends back, such as PostgreSQL's RAISE NOTICE.
 */
public class ProcRunTool {
	private Connection conn = null;
	private String sql = null;
	private volatile Statement stmt = null;

	public ProcRunTool(Connection conn, String sql) {
		this.conn = conn;
		this.sql = sql;
	}

	/**
	 * The output lines are the messages of the statement's warning chain, in order.
	 */
	public List<String> procRun() throws SQLException {
		List<String> output = new ArrayList<String>();
		try (Statement st = conn.createStatement()) {
			stmt = st;
			st.execute(sql);
			for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) {
				output.add(w.getMessage());
			}
		} finally {
			stmt = null;
		}
		return output;
	}

	/**
	 * Stops a running block from another thread; does nothing when none runs.
	 */
	public void cancel() throws SQLException {
		Statement st = stmt;
		if (st != null) {
			st.cancel();
		}
	}
}
