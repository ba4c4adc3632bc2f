/*
 * Integration tests of LimitSqlWin on the local MySQL and PostgreSQL test databases: operation
 * rights, a query cost ceiling and column masking. Table sw_lim with one row (1, 'Li', phone) is
 * created once before the class and dropped after, each time through a window with id setup. Each
 * test opens its own window with id limit and closes it at the end. Results are read by statement
 * index through TestWins, so the order of statements in each script matters.
 */
package com.hh.frame.sqlwin;

import static com.hh.frame.sqlwin.TestWins.*;
import static org.junit.Assert.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.json.JsonArray;
import com.hh.frame.sqlwin.rs.UpdateRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.test.FrameTestUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LimitSqlWinTest {

	@BeforeClass
	public static void createTables() throws Exception {
		run(open(DBTypeEnum.mysql, "setup"), "drop table if exists sw_lim; create table sw_lim (id int, name varchar(20), phone varchar(20));"
				+ "insert into sw_lim values (1, 'Li', '13800001111');");
		WinMgr.closeWin("setup");
	}

	@AfterClass
	public static void dropTables() throws Exception {
		run(open(DBTypeEnum.mysql, "setup"), "drop table sw_lim");
		WinMgr.closeWin("setup");
	}

	/**
	 * Builds a LimitBean whose operation list holds the given names. Called with no names, the
	 * list is empty, and the cost and mask tests still run queries under it.
	 */
	private static LimitBean limit(String... opers) {
		LimitBean limit = new LimitBean("test");
		// With the default schema test, bare names such as sw_lim pass as test.sw_lim. The last
		// mask test shows a LimitBean without it refusing the same query.
		limit.setDefaultSchema("test");
		JsonArray arr = new JsonArray();
		for (String oper : opers) {
			arr.add(oper);
		}
		limit.setOperLimitArr(arr);
		return limit;
	}

	/**
	 * Always uses window id limit, so each test must close it before opening another.
	 */
	private static LimitSqlWin openLimit(LimitBean limit, DBTypeEnum db) throws Exception {
		return (LimitSqlWin) WinMgr.newLimitWin(limit, FrameTestUtil.getJdbcBean(db), "limit");
	}

	@Test
	public void operationRightsRefuseStatementsAndTheirSelects() throws Exception {
		LimitSqlWin win = openLimit(limit("SELECT"), DBTypeEnum.mysql);
		// With only SELECT allowed, the insert is refused as an error bean while the next select
		// still runs, so a refusal does not stop the script.
		WinRs rs = run(win, "insert into sw_lim values (2, 'Wang', '1');\nselect id from sw_lim;");
		assertEquals("禁止：INSERT 操作", err(rs, 0));
		assertEquals(Arrays.asList(Arrays.asList("id"), Arrays.asList("1")), page(rs, 1));

		win.refreshLimit(limit("INSERT", "UPDATE"));
		// The first five statements are INSERT or UPDATE that contain a select: as source, scalar
		// subquery, IN list or joined derived table. SELECT is not in the list, so all five are
		// refused. The plain update at index 5 changes one row, and commit and rollback at 6 and 7
		// pass.
		rs = run(win, "insert into sw_lim select * from sw_lim; insert into sw_lim values (3, (select 'x'), '1');"
				+ " update sw_lim set name = (select 'y'); update sw_lim set name = 'z' where id in (select 1);"
				+ " update sw_lim s join (select 1 id) t on s.id = t.id set name = 'z';"
				+ " update sw_lim set name = 'Li' where id = 1; commit; rollback;");
		for (int i = 0; i < 5; i++) {
			assertEquals("语句中包含SELECT操作,禁止：SELECT操作", err(rs, i));
		}
		assertEquals(Integer.valueOf(1), ((UpdateRsBean) bean(rs, 5)).getUpdateNum());
		assertNull(err(rs, 6));
		assertNull(err(rs, 7));

		// With -1 in the list the insert passes though only DELETE is named. refreshLimit(null)
		// then lets the delete run.
		win.refreshLimit(limit("DELETE", "-1"));
		assertNull(err(run(win, "insert into sw_lim values (4, 'Zhao', '1')"), 0));
		win.refreshLimit(null);
		assertNull(err(run(win, "delete from sw_lim where id = 4"), 0));
		WinMgr.closeWin("limit");
	}

	@Test
	public void queryCostAboveMaxIsRefused() throws Exception {
		LimitBean limit = limit();
		// With max cost 5 the scan of sw_cost is refused; the message starts with the plan's cost
		// text and includes its Seq Scan line. select 1 still returns its row.
		limit.setMaxCost(5);
		LimitSqlWin win = openLimit(limit, DBTypeEnum.pgsql);
		WinRs rs = run(win, "create table sw_cost (id int); select id from public.sw_cost; select 1 as n; drop table sw_cost;");
		assertTrue(err(rs, 1).startsWith("此SQL的查询计划cost值是："));
		assertTrue(err(rs, 1).contains("Seq Scan on sw_cost"));
		assertEquals(Arrays.asList(Arrays.asList("n"), Arrays.asList("1")), page(rs, 2));
		WinMgr.closeWin("limit");

		// The same limit on MySQL. Another thread runs a one-second sleep query, and the first
		// bean's run time is expected to be null during the run and set once the thread ends.
		win = openLimit(limit, DBTypeEnum.mysql);
		LimitSqlWin running = win;
		Thread t = new Thread(() -> {
			try {
				run(running, "select sleep(1) as s");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		// getRs may be null before the run starts, or its map empty before the first bean is
		// added, so the loop waits for both.
		while (win.getRs() == null || win.getRs().getRsMap().isEmpty()) {
			Thread.sleep(10);
		}
		assertNull(bean(win.getRs(), 0).getRunMills());
		t.join(10000);
		assertNotNull(bean(win.getRs(), 0).getRunMills());
		assertEquals(Arrays.asList(Arrays.asList("id"), Arrays.asList("1")), page(run(win, "select id from sw_lim"), 0));
		WinMgr.closeWin("limit");
	}

	/**
	 * Masks column PHONE of table sw_lim under schema key TEST, and forbids function md5 and view
	 * sw_view; the case of each key is kept as given.
	 */
	private static LimitBean maskLimit() {
		LimitBean limit = limit();
		Map<String, Object[]> cols = new HashMap<>();
		cols.put("PHONE", new Object[] { 3 });
		Map<String, Map<String, Object[]>> tabs = new HashMap<>();
		tabs.put("sw_lim", cols);
		limit.getSchemaTableColMaskSet().put("TEST", tabs);
		limit.addForbiddenFun("md5");
		limit.addForbiddenView("sw_view");
		return limit;
	}

	@Test
	public void maskedColumnIsMaskedAndOthersAsStored() throws Exception {
		LimitSqlWin win = openLimit(maskLimit(), DBTypeEnum.mysql);
		// Explicit columns, select * with the schema and a backquoted name all give phone masked,
		// while id and name come as stored.
		WinRs rs = run(win, "select id, name, phone from sw_lim; select * from test.sw_lim; select `phone` from sw_lim;");
		assertEquals(Arrays.asList(Arrays.asList("id", "name", "phone"), Arrays.asList("1", "Li", "138********")), page(rs, 0));
		assertEquals(page(rs, 0), page(rs, 1));
		assertEquals(Arrays.asList(Arrays.asList("phone"), Arrays.asList("138********")), page(rs, 2));
		WinMgr.closeWin("limit");
	}

	@Test
	public void maskRulesRefuseWhatCouldRevealTheColumn() throws Exception {
		LimitSqlWin win = openLimit(maskLimit(), DBTypeEnum.mysql);
		// Each case pairs a query with the prefix its refusal message must start with. Refused are
		// aliases or functions over the column, unions, joins, restricted views, schemas with no
		// mask policy, subqueries, derived tables and the column in where, group by or order by.
		// The forbidden function and view are also refused under other spellings: space before the
		// parenthesis, double quotes, schema prefix, backquotes.
		String[][] cases = { { "select phone p from sw_lim", "敏感环境中查询字段不允许别名:p" },
				{ "select concat(phone, '') from sw_lim", "敏感环境中查询字段不允许转义:" },
				{ "select phone from sw_lim union select name from sw_lim", "union中包含敏感字段:phone" },
				{ "select a.phone from sw_lim a join sw_lim b on a.id = b.id", "敏感环境中不支持join查询,其中敏感字段:" },
				{ "select b.phone from sw_lim a join sw_lim b on a.id = b.id", "敏感环境中不支持join查询,其中敏感字段:phone" },
				{ "select a.id from sw_lim a join sw_view v using (id)", "禁止访问被限制视图,表格,同义词:sw_view" },
				{ "select id from sw_lim where name in (select user from mysql.user)", "禁止访问未指定脱敏策略的模式:MYSQL" },
				{ "select id from sw_lim where id in (select phone from sw_lim)", "子查询涉及敏感字段,表:[TEST.sw_lim]" },
				{ "select phone from (select phone from sw_lim) t", "敏感环境中不支持递归查询,其中敏感字段:phone" },
				{ "select id from sw_lim where phone like '138%'", "表达式涉及敏感字段:PHONE" },
				{ "select id from sw_lim group by id, phone", "表达式涉及敏感字段:PHONE" },
				{ "select id from sw_lim order by trim(phone)", "表达式涉及敏感字段:PHONE" },
				{ "select md5 (name) from sw_lim", "包含禁用函数名称md5" },
				{ "select \"md5\"(name) from sw_lim", "包含禁用函数名称md5" },
				{ "select id from test.sw_view", "禁止访问被限制视图,表格,同义词:sw_view" },
				{ "select id from `sw_view`", "禁止访问被限制视图,表格,同义词:sw_view" },
				{ "select id from mysql.user", "禁止访问未指定脱敏策略的模式:MYSQL" } };
		// All cases go into one script, one per line, so bean i belongs to case i; this relies on
		// each refusal leaving exactly one bean.
		StringBuilder script = new StringBuilder();
		for (String[] c : cases) {
			script.append(c[0]).append(";\n");
		}
		WinRs rs = run(win, script.toString());
		for (int i = 0; i < cases.length; i++) {
			// The assertion message carries the query and the actual error, so a failing case can
			// be found.
			assertTrue(cases[i][0] + ": " + err(rs, i), err(rs, i) != null && err(rs, i).startsWith(cases[i][1]));
		}
		win.refreshLimit(new LimitBean("test"));
		assertEquals("表[sw_lim]访问不能忽略模式名", err(run(win, "select id from sw_lim"), 0));
		WinMgr.closeWin("limit");
	}
}
