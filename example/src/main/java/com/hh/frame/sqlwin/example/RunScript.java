package com.hh.frame.sqlwin.example;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.PosBean;
import com.hh.frame.sqlwin.SqlWin;
import com.hh.frame.sqlwin.WinMgr;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.OutputRsBean;
import com.hh.frame.sqlwin.rs.QueryRsBean;
import com.hh.frame.sqlwin.rs.UpdateRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.rs.WinRsBean;
import com.hh.frame.test.FrameTestUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Runs a SQL script in a window on a settings entry and prints each position's result.
 * Arguments: the entry (mysql or pgsql) and the script's file.
 */
public class RunScript {

	public static void main(String[] args) throws Exception {
		String script = FileUtils.readFileToString(new File(args[1]), StandardCharsets.UTF_8);
		SqlWin win = WinMgr.newWin(FrameTestUtil.getJdbcBean(DBTypeEnum.valueOf(args[0])), "example");
		try {
			PosBean pos = new PosBean();
			pos.setBeginLine(1);
			pos.setBeginColumn(1);
			WinRs rs = win.runSql(script, pos);
			for (Map.Entry<PosBean, WinRsBean> entry : rs.getRsMap().entrySet()) {
				WinRsBean bean = entry.getValue();
				String result = "";
				// The error is checked before the class, so a failed statement prints only its
				// message whatever bean class it has.
				if (bean.getErr() != null) {
					result = "error: " + bean.getErr().getMessage();
				} else if (bean instanceof QueryRsBean) {
					result = "rows: " + ((QueryRsBean) bean).getqTool().getPage();
				} else if (bean instanceof UpdateRsBean) {
					result = "updated: " + ((UpdateRsBean) bean).getUpdateNum();
				} else if (bean instanceof MultiRsBean) {
					// The map and the output list are printed through their toString.
					result = "result sets: " + ((MultiRsBean) bean).getRsMap() + " output: " + ((MultiRsBean) bean).getOutput();
				} else if (bean instanceof OutputRsBean) {
					result = "output: " + ((OutputRsBean) bean).getOutput();
				}
				System.out.println(WinMgr.pos2Id(entry.getKey()) + " " + result);
			}
		} finally {
			WinMgr.closeWin("example");
		}
	}
}
