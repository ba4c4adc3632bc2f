package com.hh.frame.sqlwin;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.rs.QueryRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.rs.WinRsBean;
import com.hh.frame.test.FrameTestUtil;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: windows on the local databases and the results of a run by statement index. */
public class TestWins {

	public static SqlWin open(DBTypeEnum db, String id) throws Exception {
		return WinMgr.newWin(FrameTestUtil.getJdbcBean(db), id);
	}

	public static PosBean pos(int line, int column) {
		PosBean pos = new PosBean();
		pos.setBeginLine(line);
		pos.setBeginColumn(column);
		return pos;
	}

	public static WinRs run(SqlWin win, String sql) throws Exception {
		return win.runSql(sql, pos(1, 1));
	}

	public static WinRsBean bean(WinRs rs, int i) {
		// Copies the values on each call. Index i follows the map's iteration order, which the
		// tests rely on to match statement order.
		return new ArrayList<>(rs.getRsMap().values()).get(i);
	}

	public static List<List<String>> page(WinRs rs, int i) {
		return ((QueryRsBean) bean(rs, i)).getqTool().getPage();
	}

	public static String err(WinRs rs, int i) {
		Exception e = bean(rs, i).getErr();
		return e == null ? null : e.getMessage();
	}
}
