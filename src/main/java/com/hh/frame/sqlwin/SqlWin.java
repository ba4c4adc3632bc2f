/*
 * Holds one database connection and a scratch directory per window, and runs editor SQL text
 * against that connection one statement at a time. runSql splits the text with the parser, moves
 * each statement's position into editor coordinates and passes it to process. process picks a
 * query, procedure, multi-result, explain or update path and stores the outcome in a fresh WinRs
 * keyed by that position. cancel may be called while a run is going; it shares a lock with the
 * cleanup in process. close cancels, then deletes the directory and closes the connection.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.PosBean;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.sqlwin.rs.MultiRsBean;
import com.hh.frame.sqlwin.rs.WinRs;
import com.hh.frame.sqlwin.sqllog.SqlLog;
import com.hh.frame.sqlwin.sqllog.SqlLogHandler;
import com.hh.frame.sqlwin.util.SqlWinUtil;
import com.hh.frame.sqlwin.util.WinRsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class SqlWin {
	protected String id = null;
	protected Connection conn = null;
	protected JdbcBean jdbc = null;
	protected File workDir = null;
	/**
	 * Page size given to each QueryTool this window creates.
	 */
	protected int numPerPage = 10;
	/**
	 * Start time of the statement now in process; runSql runs statements one after another, so one
	 * field serves them all.
	 */
	protected long beginMills = 0;
	protected WinRs rs = null;
	
	/**
	 * Set by cancel and reset at the start of each run; runSql checks it before each statement, so
	 * the statements left are skipped.
	 */
	protected boolean cancle = false;
	
	protected DBTypeEnum dbtype = null;
	
	protected SqlLogHandler logHandler = null;
	
	protected VersionBean version = null;
	/**
	 * Counter that names the numbered subdirectories returned by getSqlQueryDir.
	 */
	private int queryId = 0;
	
	/**
	 * The tool or statement now executing, read by cancel under the lock and set back to null in
	 * the finally block of process.
	 */
	protected QueryTool curquery = null;
	protected ProcRunTool curProcRun = null;
	protected Statement curStmt = null;
	protected Lock lock = new ReentrantLock();

	/**
	 * Stays PREPARE until the first run, is RUNNING during a run, and becomes DONE afterwards,
	 * even when the run throws.
	 */
	private JobStatus jobStatus = JobStatus.PREPARE;
	
	/**
	 * Opens the connection at once and reads the version and database type from it; the working
	 * directory is baseDir/id, created if missing.
	 */
	public SqlWin(JdbcBean jdbc, String id, File baseDir) throws Exception{
		this.id = id;
		this.jdbc = jdbc;
		this.conn = ConnUtil.getConn(jdbc);
		this.version = VersionUtil.getDbVersion(conn);
		this.dbtype = DriverUtil.getDbType(jdbc);
		workDir = new File(baseDir,id);
		if(!workDir.exists()){
			FileUtils.forceMkdir(workDir);
		}
	}
	
	public JdbcBean getJdbc() {
		return jdbc;
	}

	public WinRs getRs(){
		return rs;
	}
	
	public SqlLogHandler getLogHandler() {
		return logHandler;
	}

	public void setLogHandler(SqlLogHandler logHandler) {
		this.logHandler = logHandler;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}
	
	 public JobStatus getStatus(){
		return jobStatus;
	 }

	public WinRs runSql(String sqlTxt, PosBean pos) throws Exception{
		try{
			jobStatus = JobStatus.RUNNING;
			cancle = false;
			// The check trims the text, but the semicolon goes on the untrimmed text; pos's end
			// column grows by one to cover it, e.g. "select 1" becomes "select 1;".
			if(!StringUtils.endsWith(sqlTxt.trim(), ";")){
				sqlTxt += ";";
				pos.setEndColumn(pos.getEndColumn() + 1);
			}
			rs = new WinRs(this.id);
			DBTypeEnum dbTypeEnum = dbtype;
			// For OceanBase the connection reports its mode, which then picks the parser grammar.
			if(dbtype == DBTypeEnum.oceanbase){
				dbTypeEnum = DriverUtil.getOceanBaseMode(conn);
			}
			List<AbsStmt> stmts = ParserUtil.getStmts(dbTypeEnum, sqlTxt);
			int relativeCol = pos.getBeginColumn() - 1;
			int relativeLine = pos.getBeginLine() - 1;
			for(AbsStmt stmt : stmts){
				if(cancle){
					break;
				}
				String sql = ParserUtil.getSql(sqlTxt, stmt.getPos()).trim();
				sql = ParserUtil.trim(dbTypeEnum, sql);
				// processStmt stores errors instead of throwing, so one failing statement does not
				// stop the ones after it.
				processStmt(toAbsPos(stmt.getPos(), relativeLine, relativeCol), stmt, sql);
			}
			return rs;
		}finally{
			jobStatus = JobStatus.DONE;
		}
	}
	
	/**
	 * Runs the whole text as one statement without splitting: true means QUERY, false means
	 * UPDATE, the log always records SELECT, and pos is used unchanged.
	 */
	public WinRs runSqlNoParse(String sqlTxt, PosBean pos, Boolean sqlType) throws Exception{
		try{
			jobStatus = JobStatus.RUNNING;
			cancle = false;
			if(!StringUtils.endsWith(sqlTxt.trim(), ";")){
				sqlTxt += ";";
				pos.setEndColumn(pos.getEndColumn() + 1);
			}
			rs = new WinRs(this.id);
			if(!cancle){
				String sql = ParserUtil.trim(dbtype, sqlTxt);
				process(pos, sqlType? SqlType.QUERY:SqlType.UPDATE, OraStmtEnum.SELECT, sql);
			}
			return rs;
		}finally{
			jobStatus = JobStatus.DONE;
		}
	}
	
	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection co) {
		this.conn = co;
	}


	public DBTypeEnum getDbtype() {
		return dbtype;
	}

	/**
	 * Does nothing in auto-commit mode.
	 */
	public void commit() throws SQLException {
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
	}

	public void rollback() throws SQLException {
		if (!conn.getAutoCommit()) {
			conn.rollback();
		}
	}
	
	public boolean getAutoCommit() throws SQLException{
		return conn.getAutoCommit();
	}
	
	public void setAutoCommit(Boolean autoCommit) throws SQLException{
		conn.setAutoCommit(autoCommit);
	}

	public String getId() {
		return id;
	}

	/**
	 * cancel runs first to stop any running statement; the directory delete and the connection
	 * close run even if cancel throws.
	 */
	public void close() throws SQLException{
		try{
			cancel();
		}finally{
			FileUtils.deleteQuietly(workDir);
			ConnUtil.close(conn);
		}
	}
	
	public boolean hasCommit() throws SQLException {
		return SqlWinUtil.hasCommit(conn, version);
	}
	
	/**
	 * Holding the lock keeps process from clearing these fields between the null check and the
	 * cancel call.
	 */
	public void cancel() throws SQLException{
		try{
			lock.lock();
			cancle = true;
			if(curStmt != null){
				curStmt.cancel();
			}
			if(curProcRun != null){
				curProcRun.cancel();
			}
			if(curquery != null){
				curquery.cancel();
			}
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * The SqlType from SqlWinUtil.getType picks the path in process; an exception here, including
	 * one from getType, is stored as the statement's error.
	 */
	protected void processStmt(PosBean absPos, AbsStmt stmt, String sql){
		try {
			process(absPos, SqlWinUtil.getType(stmt, sql), stmt.getType(), sql);
		} catch (Exception e) {
			rs.setErr(absPos, e);
		}
	}
	
	/**
	 * Errors are stored in rs, not thrown. The finally block still records timing and the log
	 * after the return in the catch.
	 */
	protected void process(PosBean absPos, SqlType sqlType, Enum<?> stmtType, String sql){
		SqlLog log = null;
		beginMills = System.currentTimeMillis();
		if(logHandler != null){
			log = new SqlLog();
			log.setSql(sql);
		 }
		try {
			if(logHandler != null){
				log.setBegin();
			}
			if(sqlType == SqlType.QUERY){
				// Each query gets its own numbered subdirectory; the first page is fetched now and
				// the tool itself is stored in rs.
				curquery = new QueryTool(conn, sql, getSqlQueryDir(), numPerPage);
				curquery.first();
				rs.setQueryTool(absPos, curquery);
			}else if(sqlType == SqlType.PROC){
				curProcRun = new ProcRunTool(conn, sql);
				List<String> output = curProcRun.procRun();
				rs.setOutput(absPos, output);
			}else if(sqlType ==SqlType.MULTI_RS){
				curStmt = conn.createStatement();
				MultiRsBean multiRsBean = WinRsUtil.getMultiRs(curStmt, sql);
				rs.putMultiRs(absPos, multiRsBean);
			}else if(sqlType ==SqlType.EXPLAIN){
				// The statement is not executed; a fixed notice is stored as its output.
				List<String> output = new ArrayList<String>();
				output.add("忽略查询计划或无用语句");
				rs.setOutput(absPos, output);
			}else{
				 // Every other type runs through executeUpdate, and the affected row count is
				 // stored.
				 curStmt = conn.createStatement();
				int updateNum = curStmt.executeUpdate(sql);
				rs.setUpdateNum(absPos, updateNum);
			}
		}catch (Exception e) {
			rs.setErr(absPos, e);
			return;
		}finally{
			try{
				// The statement is closed and the tools are cleared under the lock, so cancel
				// never acts on a finished run. The query tool is only dropped here, because rs
				// still holds it.
				lock.lock();
				if(curStmt != null){
					try {curStmt.close();} catch (SQLException e) {e.printStackTrace();}
					curStmt = null;
				}
				this.curquery = null;
				this.curProcRun = null;
			}finally{
				lock.unlock();
			}
			// setRunMills adds the time to the bean already stored at this position, or creates a
			// plain bean if there is none.
			rs.setRunMills(absPos, System.currentTimeMillis()-beginMills);
			if(logHandler != null){
				log.setStmtType(stmtType);
				log.setWinRsBean(rs.getRsBean(absPos));
				log.setEnd();
				logHandler.addSql(log);
			}
		}
	}
	
	/**
	 * Returns workDir/0, workDir/1 and so on; the result of mkdir is ignored.
	 */
	protected File getSqlQueryDir(){
		File f =  new File(workDir, queryId+"");
		queryId++;
		f.mkdir();
		return f;
	}

	private PosBean toAbsPos(PosBean pos, int relativeLine, int relativeCol) {
		PosBean absPos = new PosBean();
		absPos.setBeginLine(pos.getBeginLine() + relativeLine);
		absPos.setEndLine(pos.getEndLine() +relativeLine);
		absPos.setBeginColumn(pos.getBeginColumn() + (pos.getBeginLine() == 1 ? relativeCol : 0));
		if(pos.getEndLine() == 1){
			absPos.setEndColumn(pos.getEndColumn() + relativeCol);
		}else{
			absPos.setEndColumn(pos.getEndColumn());
		}
		return absPos;
	}
}
