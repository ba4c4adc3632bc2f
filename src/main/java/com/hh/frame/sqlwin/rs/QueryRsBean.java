/*
 * Result of a query statement, holding the QueryTool that fetched its first page.
 */
package com.hh.frame.sqlwin.rs;

import com.hh.frame.dbquery.QueryTool;

public class QueryRsBean extends WinRsBean{
	private QueryTool qTool = null;

	public QueryTool getqTool() {
		return qTool;
	}

	public void setqTool(QueryTool qTool) {
		this.qTool = qTool;
	}
}
