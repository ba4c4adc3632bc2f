/*
 * Holds one statement's log entry as a SqlLogHandler receives it: the SQL text, the parsed
 * statement type, start and end stamps and the result bean.
 */
package com.hh.frame.sqlwin.sqllog;

import com.hh.frame.sqlwin.rs.WinRsBean;

/**
 * One statement's log: its SQL, type, begin and end times (milliseconds) and result.
 */
public class SqlLog {
	private String sql = null;
	private Enum<?> stmtType = null;
	private long begin = 0;
	private long end = 0;
	private WinRsBean winRsBean = null;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Enum<?> getStmtType() {
		return stmtType;
	}

	public void setStmtType(Enum<?> stmtType) {
		this.stmtType = stmtType;
	}

	public long getBegin() {
		return begin;
	}

	/**
	 * Takes no argument and stamps the current wall-clock milliseconds. Call it before the run and
	 * setEnd after it; end minus begin is the run time, and both stay 0 if never called.
	 */
	public void setBegin() {
		this.begin = System.currentTimeMillis();
	}

	public long getEnd() {
		return end;
	}

	public void setEnd() {
		this.end = System.currentTimeMillis();
	}

	public WinRsBean getWinRsBean() {
		return winRsBean;
	}

	public void setWinRsBean(WinRsBean winRsBean) {
		this.winRsBean = winRsBean;
	}
}
