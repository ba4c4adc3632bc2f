/* Stand-in for the absent framework's SQL parser: reads a select of the generic dialect into a DbSelStmt. */
package com.hh.frame.parser.db_stmt.stmt.sel.gen;

import com.hh.frame.parser.SqlTreeBuilder;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.sel.DbSelStmt;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

public class DbSelParser {
	private String sql;

	public DbSelParser(String sql) {
		this.sql = sql;
	}

	/**
	 * Throws on text that is no select.
	 */
	public DbSelStmt SelectStatement() throws Exception {
		Statement st = SqlTreeBuilder.parse(sql);
		if (!(st instanceof Select)) {
			throw new Exception("不是查询语句:" + sql);
		}
		return (DbSelStmt) new SqlTreeBuilder(DbStmtEnum.select).sel((Select) st);
	}
}
