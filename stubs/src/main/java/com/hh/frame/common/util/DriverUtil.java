/* Stand-in for the absent framework: tells the database type from the JDBC URL's scheme. */
package com.hh.frame.common.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class DriverUtil {
	private static final String[][] SCHEMES = { { "jdbc:mysql:", "mysql" }, { "jdbc:mariadb:", "mariadb" },
			{ "jdbc:postgresql:", "pgsql" }, { "jdbc:oracle:", "oracle" }, { "jdbc:dm:", "dm" },
			{ "jdbc:hhdb:", "hhdb" }, { "jdbc:sqlserver:", "sqlserver" }, { "jdbc:db2:", "db2" },
			{ "jdbc:oscar:", "oscar" }, { "jdbc:kingbase", "kingbase" }, { "jdbc:informix", "informix" },
			{ "jdbc:cirrodata:", "cirrodata" }, { "jdbc:oceanbase:", "oceanbase" }, { "jdbc:hive2:", "hive" } };

	public static DBTypeEnum getDbType(JdbcBean jdbc) {
		return getDbType(jdbc.getUrl());
	}

	public static DBTypeEnum getDbType(Connection conn) throws SQLException {
		return getDbType(conn.getMetaData().getURL());
	}

	private static DBTypeEnum getDbType(String url) {
		for (String[] scheme : SCHEMES) {
			if (StringUtils.startsWithIgnoreCase(url, scheme[0])) {
				return DBTypeEnum.valueOf(scheme[1]);
			}
		}
		throw new IllegalArgumentException("unknown JDBC URL: " + url);
	}

	/**
	 * An OceanBase tenant speaks either Oracle or MySQL, as its ob_compatibility_mode says.
	 */
	public static DBTypeEnum getOceanBaseMode(Connection conn) throws SQLException {
		String mode = SqlQueryUtil.selectOneStrMap(conn, "show variables like 'ob_compatibility_mode'").get("Value");
		return "ORACLE".equalsIgnoreCase(mode) ? DBTypeEnum.oracle : DBTypeEnum.mysql;
	}
}
