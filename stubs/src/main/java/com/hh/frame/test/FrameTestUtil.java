/* Stand-in for the absent framework: the test databases, read from frametest.properties in stubs/. */
package com.hh.frame.test;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FrameTestUtil {

	public static JdbcBean getJdbcBean(DBTypeEnum dbType) throws IOException {
		Properties props = new Properties();
		try (InputStream in = FrameTestUtil.class.getResourceAsStream("/frametest.properties")) {
			props.load(in);
		}
		String url = props.getProperty(dbType.name() + ".url");
		if (url == null) {
			throw new IllegalArgumentException("no test database for " + dbType);
		}
		return new JdbcBean(url, props.getProperty(dbType.name() + ".user"), props.getProperty(dbType.name() + ".password"));
	}
}
