/*
 * Tests SqlWinUtil: how getType classes parsed statements of six dialects, the schema, session and
 * default helpers on live MySQL and PostgreSQL connections, and what its main prints.
 */
package com.hh.frame.sqlwin.util;

import static org.junit.Assert.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.sqlwin.SqlType;
import com.hh.frame.test.FrameTestUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.Test;

public class SqlWinUtilTest {

	/**
	 * Cuts each parsed statement's text by its position, trims it and compares getType with the
	 * next expected type. Fewer statements than types fails the count check; more fails by index
	 * overflow.
	 */
	private static void assertTypes(DBTypeEnum db, String script, SqlType... types) throws Exception {
		int i = 0;
		for (AbsStmt stmt : ParserUtil.getStmts(db, script)) {
			String sql = ParserUtil.trim(db, ParserUtil.getSql(script, stmt.getPos()));
			assertEquals(db + ": " + sql, types[i++], SqlWinUtil.getType(stmt, sql));
		}
		assertEquals(types.length, i);
	}

	@Test
	public void getTypeFollowsEachDialect() throws Exception {
		// On MySQL, show and desc are queries, call is MULTI_RS and explain is EXPLAIN.
		assertTypes(DBTypeEnum.mysql, "select 1; show tables; desc t; call p(); explain select 1; insert into t values (1);"
				+ " with a as (select 1) select * from a;",
				SqlType.QUERY, SqlType.QUERY, SqlType.QUERY, SqlType.MULTI_RS, SqlType.EXPLAIN, SqlType.UPDATE, SqlType.QUERY);
		// On PostgreSQL a parenthesized union is a query, but a lone parenthesized select is
		// expected as UPDATE. A WITH ending in an insert is UPDATE, and DO and a bare begin are
		// PROC.
		assertTypes(DBTypeEnum.pgsql, "select 1; (select 1) union (select 2); (select 1);"
				+ " with a(x) as (select 1), b as (select 2) select * from a;"
				+ " with a as (delete from t returning *) insert into u select * from a;"
				+ " do $$ begin perform 1; end $$; explain select 1; begin; update t set a = 1;",
				SqlType.QUERY, SqlType.QUERY, SqlType.UPDATE, SqlType.QUERY, SqlType.UPDATE, SqlType.PROC, SqlType.EXPLAIN,
				SqlType.PROC, SqlType.UPDATE);
		// Oracle anonymous blocks and call are PROC. On SQL Server exec is MULTI_RS and go is
		// EXPLAIN; on DB2, call and begin end are PROC.
		assertTypes(DBTypeEnum.oracle, "select 1 from dual; declare x number; begin x := 1; end;\n"
				+ "begin if 1 = 1 then null; end if; end; call p(); explain plan for select 1 from dual; update t set a = 1;",
				SqlType.QUERY, SqlType.PROC, SqlType.PROC, SqlType.PROC, SqlType.EXPLAIN, SqlType.UPDATE);
		assertTypes(DBTypeEnum.sqlserver, "with a as (select 1 x) select * from a; exec p; go; delete from t;",
				SqlType.QUERY, SqlType.MULTI_RS, SqlType.EXPLAIN, SqlType.UPDATE);
		assertTypes(DBTypeEnum.db2, "with a as (select 1 from t) select * from a; call p(); begin end; insert into t values (1);",
				SqlType.QUERY, SqlType.PROC, SqlType.PROC, SqlType.UPDATE);
		assertTypes(DBTypeEnum.kingbase, "select 1; insert into t values (1);", SqlType.QUERY, SqlType.UPDATE);
	}

	@Test
	public void schemasAndSessionsOnBothDatabases() throws Exception {
		Connection my = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.mysql));
		Connection pg = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.pgsql));
		// The expected values come from the local test databases: schema test on MySQL, public on
		// PostgreSQL, and a numeric session id on both.
		assertEquals("test", SqlWinUtil.getCurrSchema(my));
		assertEquals("public", SqlWinUtil.getCurrSchema(pg));
		assertTrue(SqlWinUtil.getSchemaNameList(my).contains("test"));
		assertTrue(SqlWinUtil.getSchemaNameList(pg).contains("public"));
		assertTrue(SqlWinUtil.getSid(my).matches("\\d+"));
		assertTrue(SqlWinUtil.getSid(pg).matches("\\d+"));
		ConnUtil.close(my);
		ConnUtil.close(pg);
		// Both helpers take only the type: true for MySQL, false for SQL Server and PostgreSQL
		// respectively.
		assertTrue(SqlWinUtil.showSchemaBox(DBTypeEnum.mysql));
		assertFalse(SqlWinUtil.showSchemaBox(DBTypeEnum.sqlserver));
		assertTrue(SqlWinUtil.defultAutoCommit(DBTypeEnum.mysql));
		assertFalse(SqlWinUtil.defultAutoCommit(DBTypeEnum.pgsql));
	}

	@Test
	public void mainPrintsCurrentSchema() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SqlWinUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main is expected to print only the MySQL current schema, test.
		assertEquals("test", buf.toString("UTF-8").trim());
	}
}
