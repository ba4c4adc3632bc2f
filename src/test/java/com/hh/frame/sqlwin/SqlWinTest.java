/*
 * Integration tests of SqlWin and WinMgr on the local MySQL and PostgreSQL databases, most
 * repeated for each type in DBS. They cover window lifecycle and work directory, result positions,
 * unparsed runs and job status, notices, multi-result calls, explain handling, transactions,
 * cancellation and the log handler. Each test opens windows by a fixed id through TestWins, closes
 * them by that id, and reads results in statement order.
 */
package com.hh.frame.sqlwin;

import static com.hh.frame.sqlwin.TestWins.*;
import static org.junit.Assert.*;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JobStatus;
import com.hh.frame.parser.PosBean;
import com.hh.frame.parser.hh.em.PgStmtEnum;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.OutputRsBean;
import com.hh.frame.sqlwin.rs.QueryRsBean;
import com.hh.frame.sqlwin.rs.UpdateRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.sqllog.SqlLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SqlWinTest {
	private static final DBTypeEnum[] DBS = { DBTypeEnum.mysql, DBTypeEnum.pgsql };

	@Test
	public void winMgrOpensKeepsAndClosesWindows() throws Exception {
		for (DBTypeEnum db : DBS) {
			SqlWin win = open(db, "life");
			assertSame(win, WinMgr.getWin("life"));
			assertEquals(db, win.getDbtype());
			// putWin registers the same window under a second id, and getWin returns it for both.
			WinMgr.putWin("life2", win);
			assertSame(win, WinMgr.getWin("life2"));
			run(win, "select 1");
			// After one run the window's directory under WinMgr.workDir holds subdirectory 0.
			// Closing removes the directory, closes the connection and drops the id.
			File dir = new File(WinMgr.workDir, "life");
			assertTrue(new File(dir, "0").isDirectory());
			WinMgr.closeWin("life");
			assertNull(WinMgr.getWin("life"));
			assertTrue(win.getConn().isClosed());
			assertFalse(dir.exists());
		}
	}

	@Test
	public void runSqlKeepsOneResultPerShiftedPosition() throws Exception {
		for (DBTypeEnum db : DBS) {
			SqlWin win = open(db, "script");
			String script = "create table sw_script (id int, name varchar(10));\n"
					+ "insert into sw_script values (1, 'a');\ninsert into sw_script values (2, 'b');\n"
					+ "select * from sw_script order by id; select * from sw_missing;\ndrop table sw_script";
			WinRs rs = win.runSql(script, pos(3, 5));
			List<PosBean> keys = new ArrayList<>(rs.getRsMap().keySet());
			assertEquals(6, keys.size());
			assertEquals("3_5__3_54", WinMgr.pos2Id(keys.get(0)));
			assertEquals("4_1__4_38", WinMgr.pos2Id(keys.get(1)));
			assertEquals("6_38__6_62", WinMgr.pos2Id(keys.get(4)));
			// id2Pos turns an id back into an equal PosBean.
			assertEquals(keys.get(4), WinMgr.id2Pos(WinMgr.pos2Id(keys.get(4))));
			assertEquals(Integer.valueOf(1), ((UpdateRsBean) bean(rs, 2)).getUpdateNum());
			assertEquals(Arrays.asList(Arrays.asList("id", "name"), Arrays.asList("1", "a"), Arrays.asList("2", "b")), page(rs, 3));
			// The missing table gives an error bean at index 4, yet the final drop still runs and
			// yields an UpdateRsBean with no error.
			assertNotNull(err(rs, 4));
			assertNull(err(rs, 5));
			assertTrue(bean(rs, 5) instanceof UpdateRsBean);
			WinMgr.closeWin("script");
		}
	}

	@Test
	public void runSqlNoParseRunsTextAsQueryOrUpdate() throws Exception {
		SqlWin win = open(DBTypeEnum.pgsql, "noparse");
		// The flag picks query (true) or update (false). With false, the two DDL statements yield
		// an update bean at index 0 with count 0.
		WinRs rs = win.runSqlNoParse("select 7 as n", pos(1, 1), true);
		assertEquals(Arrays.asList(Arrays.asList("n"), Arrays.asList("7")), page(rs, 0));
		rs = win.runSqlNoParse("create table sw_noparse (id int); drop table sw_noparse", pos(1, 1), false);
		assertEquals(Integer.valueOf(0), ((UpdateRsBean) bean(rs, 0)).getUpdateNum());
		Thread t = new Thread(() -> {
			try {
				win.runSqlNoParse("select pg_sleep(2)", pos(1, 1), true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		// One second into the two-second sleep the status is RUNNING; after the thread ends it is
		// DONE.
		Thread.sleep(1000);
		assertEquals(JobStatus.RUNNING, win.getStatus());
		t.join(10000);
		assertEquals(JobStatus.DONE, win.getStatus());
		WinMgr.closeWin("noparse");
	}

	@Test
	public void pgDoBlockNoticesBecomeOutput() throws Exception {
		SqlWin win = open(DBTypeEnum.pgsql, "notice");
		// The semicolon inside the notice text does not split the DO block. It gives one
		// OutputRsBean with both notices in order, and the map holds two entries in all.
		WinRs rs = run(win, "do $$ begin raise notice 'one;'; raise notice 'two'; end $$;\nselect 1;");
		assertEquals(Arrays.asList("one;", "two"), ((OutputRsBean) bean(rs, 0)).getOutput());
		assertEquals(2, rs.getRsMap().size());
		WinMgr.closeWin("notice");
	}

	@Test
	public void mariaDbCallReturnsEachResultSet() throws Exception {
		SqlWin win = open(DBTypeEnum.mysql, "call");
		// The procedure body holds semicolons yet counts as one statement. The call at index 2
		// yields a MultiRsBean keyed by result number as a string from "1", each value a page of
		// header then rows.
		WinRs rs = run(win, "drop procedure if exists sw_two;\n"
				+ "create procedure sw_two() begin select 1 as a; select 'x;' as b; end;\ncall sw_two();\ndrop procedure sw_two;");
		assertNull(err(rs, 1));
		MultiRsBean multi = (MultiRsBean) bean(rs, 2);
		assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("1")), multi.getRsMap().get("1"));
		assertEquals(Arrays.asList(Arrays.asList("b"), Arrays.asList("x;")), multi.getRsMap().get("2"));
		WinMgr.closeWin("call");
	}

	@Test
	public void explainIsIgnoredWithNotice() throws Exception {
		for (DBTypeEnum db : DBS) {
			SqlWin win = open(db, "explain");
			WinRs rs = run(win, "explain select 1");
			// explain is not run; the output holds one fixed notice saying the plan or useless
			// statement is ignored.
			assertEquals(Arrays.asList("忽略查询计划或无用语句"), ((OutputRsBean) bean(rs, 0)).getOutput());
			WinMgr.closeWin("explain");
		}
	}

	@Test
	public void transactionsShowUncommittedWork() throws Exception {
		for (DBTypeEnum db : DBS) {
			SqlWin win = open(db, "tx");
			run(win, "create table sw_tx (id int)");
			// hasCommit reports pending work: true after an insert with autocommit off, false
			// after rollback or commit.
			win.setAutoCommit(false);
			run(win, "insert into sw_tx values (1)");
			assertTrue(win.hasCommit());
			win.rollback();
			assertFalse(win.hasCommit());
			// On PostgreSQL a second window holds an exclusive lock on sw_tx in its own
			// transaction, and win is still expected to report no pending work.
			if (db == DBTypeEnum.pgsql) {
				SqlWin other = open(db, "tx2");
				other.setAutoCommit(false);
				run(other, "lock table sw_tx in exclusive mode");
				assertFalse(win.hasCommit());
				other.rollback();
				WinMgr.closeWin("tx2");
			}
			run(win, "insert into sw_tx values (2)");
			win.commit();
			assertFalse(win.hasCommit());
			win.setAutoCommit(true);
			WinRs rs = run(win, "select id from sw_tx;\ndrop table sw_tx");
			assertEquals(Arrays.asList(Arrays.asList("id"), Arrays.asList("2")), page(rs, 0));
			WinMgr.closeWin("tx");
		}
	}

	@Test
	public void cancelStopsRunningStatementAndRest() throws Exception {
		// Each database's own five-second sleep, followed by a select that must not run once the
		// sleep is cancelled.
		String[] sleeps = { "select sleep(5);\nselect 1;", "select pg_sleep(5);\nselect 1;" };
		for (int i = 0; i < DBS.length; i++) {
			SqlWin win = open(DBS[i], "cancel");
			assertEquals(JobStatus.PREPARE, win.getStatus());
			WinRs[] rs = new WinRs[1];
			String sql = sleeps[i];
			Thread t = new Thread(() -> {
				try {
					rs[0] = run(win, sql);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			long begin = System.currentTimeMillis();
			t.start();
			while (win.getStatus() != JobStatus.RUNNING) {
				Thread.sleep(10);
			}
			// Waits for RUNNING and one more second, so cancel lands during the sleep.
			Thread.sleep(1000);
			win.cancel();
			t.join(10000);
			// Under 4.5 s from start shows the 5 s sleep was cut short. The map holds only the
			// cancelled statement's error bean, so the rest of the script was skipped, and
			// afterwards the window runs unparsed and parsed queries again.
			assertTrue(System.currentTimeMillis() - begin < 4500);
			assertEquals(JobStatus.DONE, win.getStatus());
			assertEquals(1, rs[0].getRsMap().size());
			assertNotNull(err(rs[0], 0));
			assertEquals(Arrays.asList(Arrays.asList("n"), Arrays.asList("7")), page(win.runSqlNoParse("select 7 as n", pos(1, 1), true), 0));
			assertTrue(run(win, "select 1").getRsMap().values().iterator().next() instanceof QueryRsBean);
			WinMgr.closeWin("cancel");
		}
	}

	@Test
	public void logHandlerGetsOneLogPerStatement() throws Exception {
		SqlWin win = open(DBTypeEnum.pgsql, "log");
		List<SqlLog> logs = new ArrayList<>();
		// The handler just adds to a list. It gets one SqlLog per statement, failing ones
		// included, with the SQL without its semicolon, the parsed type, the result bean, and an
		// end not before the begin.
		win.setLogHandler(logs::add);
		run(win, "select 1 as a;\nselect * from sw_nolog;");
		assertEquals(2, logs.size());
		assertEquals("select 1 as a", logs.get(0).getSql());
		assertEquals(PgStmtEnum.SELECT, logs.get(0).getStmtType());
		assertTrue(logs.get(0).getWinRsBean() instanceof QueryRsBean);
		assertNotNull(logs.get(1).getWinRsBean().getErr());
		assertTrue(logs.get(1).getEnd() >= logs.get(1).getBegin());
		WinMgr.closeWin("log");
	}
}
