/* Stand-in for the absent framework: reads the server's version from the connection. */
package com.hh.frame.dbobj2.version;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class VersionUtil {
	private static final Pattern FIRST_NUMBER = Pattern.compile("\\d+");

	/**
	 * The major version: the first number of the product version text. MySQL drivers report
	 * MariaDB as "5.5.5-10.11.6-MariaDB", so that prefix is skipped.
	 */
	public static VersionBean getDbVersion(Connection conn) throws SQLException {
		Matcher m = FIRST_NUMBER.matcher(StringUtils.removeStart(conn.getMetaData().getDatabaseProductVersion(), "5.5.5-"));
		return new VersionBean(m.find() ? Integer.parseInt(m.group()) : conn.getMetaData().getDatabaseMajorVersion());
	}

	public static boolean isMariaDB(Connection conn) throws SQLException {
		return StringUtils.containsIgnoreCase(conn.getMetaData().getDatabaseProductVersion(), "MariaDB");
	}
}
