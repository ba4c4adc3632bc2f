package com.hh.frame.sqlwin.sqllog;

/**
 * Receives one SqlLog per statement that a window runs; the library's caller hands it in through
 * SqlWin.setLogHandler.
 */
public interface SqlLogHandler {
	void addSql(SqlLog log);
}
