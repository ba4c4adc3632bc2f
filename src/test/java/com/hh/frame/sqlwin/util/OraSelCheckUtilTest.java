/*
 * Tests OraSelCheckUtil.getMaskTab on Oracle selects parsed by ParserUtil, and what both checkers'
 * main methods print. The LimitBean masks SAL and COMM_PCT of HR.EMP and forbids md5 and view
 * v_sal. The expected results: the set of masked tables a query reads, null when no masked column
 * is read, and an exception whose message names the rule when a query is refused.
 */
package com.hh.frame.sqlwin.util;

import static org.junit.Assert.*;

import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.ora.stmt.OraSelStmt;
import com.hh.frame.sqlwin.LimitBean;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class OraSelCheckUtilTest {

	private static LimitBean limit() {
		LimitBean limit = new LimitBean("HR");
		Map<String, Map<String, Object[]>> tabs = new HashMap<>();
		// Each column gets an empty Object[]. Keys are upper case while the queries use lower-case
		// names.
		tabs.put("EMP", new HashMap<>(Map.of("SAL", new Object[0], "COMM_PCT", new Object[0])));
		limit.getSchemaTableColMaskSet().put("HR", tabs);
		limit.addForbiddenFun("md5");
		limit.addForbiddenView("v_sal");
		return limit;
	}

	private static Set<String> maskTab(String sql) throws Exception {
		// Only the first parsed statement is checked, and the cast expects a select.
		return OraSelCheckUtil.getMaskTab((OraSelStmt) ParserUtil.getOraStmts(sql).get(0), limit());
	}

	private static String refusal(String sql) {
		try {
			maskTab(sql);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void maskedTablesOfOracleQueries() throws Exception {
		// A database link suffix and a WITH clause both resolve to HR.EMP. Reading only unmasked
		// columns, or a table without rules, gives null, not an empty set.
		assertEquals(Collections.singleton("HR.EMP"), maskTab("select ename, sal from hr.emp@lnk where deptno = 10"));
		assertEquals(Collections.singleton("HR.EMP"), maskTab("with e as (select ename, sal from hr.emp) select ename, sal from e"));
		assertNull(maskTab("select ename from hr.emp"));
		assertNull(maskTab("select dname from hr.dept"));
	}

	@Test
	public void oracleRulesRefuse() {
		assertEquals("敏感环境中查询字段不允许别名:s", refusal("select sal s from hr.emp"));
		// Oracle clauses count as well: CONNECT BY and START WITH, EXTRACT, HAVING, and MINUS,
		// which is reported as union. Quoted upper-case function, column and view names are
		// matched too.
		assertEquals("表达式涉及敏感字段:SAL", refusal("select ename from hr.emp connect by prior empno = mgr start with sal > 1"));
		assertEquals("表达式涉及敏感字段:SAL", refusal("select ename from hr.emp where extract(year from hiredate) = 1 and sal > 1"));
		// No default schema is set on this LimitBean, so the bare EMP is refused.
		assertEquals("表[EMP]访问不能忽略模式名", refusal("select ename from emp"));
		assertEquals("禁止访问未指定脱敏策略的模式:SCOTT", refusal("select ename from scott.emp"));
		assertEquals("union中包含敏感字段:SAL", refusal("select sal from hr.emp minus select sal from hr.emp"));
		assertEquals("敏感环境中不支持join查询,其中敏感字段:SAL", refusal("select e.sal from hr.dept d join hr.emp e on d.deptno = e.deptno"));
		assertEquals("表达式涉及敏感字段:SAL", refusal("select ename from hr.emp group by ename having max(sal) > 1"));
		assertEquals("子查询涉及敏感字段,表:[HR.EMP]", refusal("select dname from hr.dept where deptno in (select sal from hr.emp)"));
		assertEquals("包含禁用函数名称md5", refusal("select \"MD5\"(ename) from hr.emp"));
		assertEquals("表达式涉及敏感字段:COMM_PCT", refusal("select ename from hr.emp where \"COMM_PCT\" > 1"));
		assertEquals("禁止访问被限制视图,表格,同义词:v_sal", refusal("select ename from hr.\"V_SAL\""));
	}

	@Test
	public void mainsPrintTablesAndColumnsOfTheirSample() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a failing main does
		// not leave it redirected. The checks only look for table names between = signs and a line
		// ID.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			MysqlSelCheckUtil.main(new String[0]);
			OraSelCheckUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("=test123.person=") && printed.contains("=test234.person1="));
		assertTrue(printed, printed.contains("=TEST123.PERSON=") && printed.contains("\nID\n"));
	}
}
