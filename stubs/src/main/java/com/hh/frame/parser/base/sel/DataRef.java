/* Stand-in for the absent framework's SQL parser: one source of a query: a table's name as written, a subquery, or another form, with its alias and explicit joins. */
package com.hh.frame.parser.base.sel;

import java.util.ArrayList;
import java.util.List;

public class DataRef {
	private DataRefEnum type;
	private Object refObj;
	private String alias;
	private List<Join> joins;

	public DataRef(DataRefEnum type, Object refObj, String alias) {
		this.type = type;
		this.refObj = refObj;
		this.alias = alias;
	}

	public DataRefEnum getType() {
		return type;
	}

	public Object getRefObj() {
		return refObj;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Null when the source has no explicit join.
	 */
	public List<Join> getJoins() {
		return joins;
	}

	public void addJoin(Join join) {
		if (joins == null) {
			joins = new ArrayList<>();
		}
		joins.add(join);
	}
}
