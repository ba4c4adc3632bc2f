/* Stand-in for the absent framework: reads the server's version from the connection. */
package com.hh.frame.dbobj2.version;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class VersionUtil {

	/**
	 * The major version from the product version text. MySQL drivers report MariaDB as
	 * "5.5.5-10.11.6-MariaDB", so that prefix is skipped.
	 */
	public static VersionBean getDbVersion(Connection conn) throws SQLException {
		String ver = StringUtils.removeStart(conn.getMetaData().getDatabaseProductVersion(), "5.5.5-");
		String digits = StringUtils.substringBefore(ver.replaceAll("^\\D*", ""), ".").replaceAll("\\D.*", "");
		return new VersionBean(digits.isEmpty() ? conn.getMetaData().getDatabaseMajorVersion() : Integer.parseInt(digits));
	}

	public static boolean isMariaDB(Connection conn) throws SQLException {
		return StringUtils.containsIgnoreCase(conn.getMetaData().getDatabaseProductVersion(), "MariaDB");
	}
}
