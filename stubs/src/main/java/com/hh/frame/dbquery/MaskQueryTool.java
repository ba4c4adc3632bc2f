/* Stand-in for the absent framework: a QueryTool that masks the values of the columns named in its rule. */
package com.hh.frame.dbquery;

import java.io.File;
import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class MaskQueryTool extends QueryTool {
	private Map<String, Object[]> maskRule = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public MaskQueryTool(Connection conn, String sql, File dir, int numPerPage, Map<String, Object[]> maskRule,
			int maskSeed) {
		super(conn, sql, dir, numPerPage);
		this.maskRule.putAll(maskRule);
	}

	/**
	 * maskSeed is taken for the caller's sake; these masks do not draw on it.
	 * A column of the rule, matched ignoring case, shows '*' for every character; a rule whose
	 * first element is a number keeps that many leading characters.
	 */
	@Override
	protected String value(String column, String value) {
		if (value == null || !maskRule.containsKey(column)) {
			return value;
		}
		Object[] args = maskRule.get(column);
		int keep = args != null && args.length > 0 && args[0] instanceof Number ? ((Number) args[0]).intValue() : 0;
		keep = Math.min(keep, value.length());
		return value.substring(0, keep) + StringUtils.repeat('*', value.length() - keep);
	}
}
