/* Stand-in for the absent framework: asks the database for a query's plan and cost. */
package com.hh.frame.dbobj2.explain;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExplainUtil {
	private static final Pattern PG_COST = Pattern.compile("cost=[\\d.]+\\.\\.([\\d.]+)");
	private static final Pattern MYSQL_COST = Pattern.compile("\"query_cost\"\\s*:\\s*\"?([\\d.]+)");

	/**
	 * Returns null where the database gives no cost, as MariaDB's plans do not.
	 */
	public static ExplainBean getExplain(Connection conn, String sql) throws SQLException {
		DBTypeEnum dbType = DriverUtil.getDbType(conn);
		Pattern pattern;
		if (dbType == DBTypeEnum.pgsql || dbType == DBTypeEnum.hhdb) {
			sql = "explain " + sql;
			pattern = PG_COST;
		} else if (dbType == DBTypeEnum.mysql) {
			sql = "explain format=json " + sql;
			pattern = MYSQL_COST;
		} else {
			return null;
		}
		String text = String.join("\n", SqlQueryUtil.selectOneColumn(conn, sql));
		Matcher m = pattern.matcher(text);
		return m.find() ? new ExplainBean(Double.parseDouble(m.group(1)), text) : null;
	}
}
