/*
 * Checks how LimitOperEnum maps statement types of several dialects to operation names, and
 * LimitBean's export rule.
 */
package com.hh.frame.sqlwin;

import static org.junit.Assert.*;

import com.hh.frame.json.JsonArray;
import com.hh.frame.parser.hh.em.PgStmtEnum;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;

import org.junit.Test;

public class LimitOperEnumTest {

	@Test
	public void statementTypesMapToOperations() {
		assertEquals("CALL", LimitOperEnum.getLimitOperStr(OraStmtEnum.CALL_PROC));
		assertEquals("CALL", LimitOperEnum.getLimitOperStr(SqlServerStmtType.EXEC));
		assertEquals("SELECT", LimitOperEnum.getLimitOperStr(MysqlStmtEnum.DESC));
		assertEquals("INSERT", LimitOperEnum.getLimitOperStr(OraStmtEnum.INSERT_ALL));
		// A null type is expected to give an empty string, not an exception.
		assertEquals("", LimitOperEnum.getLimitOperStr(null));
		assertTrue(LimitOperEnum.isLimitType(PgStmtEnum.TRUNCATE));
		assertFalse(LimitOperEnum.isLimitType(PgStmtEnum.DO_FUN));
	}

	@Test
	public void exportIsAllowedByEmptyListMinusOneOrExport() {
		LimitBean limit = new LimitBean("test");
		assertTrue(limit.isAllowExport());
		limit.setOperLimitArr(new JsonArray().add("SELECT"));
		assertFalse(limit.isAllowExport());
		limit.setOperLimitArr(new JsonArray().add("SELECT").add("-1"));
		assertTrue(limit.isAllowExport());
		limit.setOperLimitArr(new JsonArray().add("EXPORT"));
		assertTrue(limit.isAllowExport());
	}
}
