/*
 * Static registry from window id to SqlWin. Every window's directory sits under one shared wsqltmp
 * directory, relative to the working directory, which is wiped and recreated when the class loads.
 * newWin and newLimitWin build and register windows, and closeWin removes one and then closes it.
 * pos2Id and id2Pos turn a position into a string key and back.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.parser.PosBean;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class WinMgr {
	
	/**
	 * Whatever the previous process left in this directory is deleted once, at class load.
	 */
	public static File workDir = new File("wsqltmp");
	static{
		if(workDir.exists()){
			FileUtils.deleteQuietly(workDir);
		}
		workDir.mkdir();
	}
	
	private static Map<String, SqlWin> map = new ConcurrentHashMap<>();
	
	/**
	 * Putting a window under an id already in the map replaces the old entry.
	 */
	public static SqlWin newWin(JdbcBean jdbc ,String id) throws Exception{
		SqlWin sqlWin = new  SqlWin(jdbc,id, workDir);
		map.put(id, sqlWin);
		return sqlWin;
	}
	
	public static SqlWin newLimitWin(LimitBean limit, JdbcBean jdbc ,String id) throws Exception{
		SqlWin sqlWin = new LimitSqlWin(limit, jdbc,id, workDir);
		map.put(id, sqlWin);
		return sqlWin;
	}
	
	public static void closeWin(String id) throws Exception{
		SqlWin win = getWin(id);
		map.remove(id);
		win.close();
	}
	
	public static SqlWin getWin(String id){
		return map.get(id);
	}
	
	public static void putWin(String id, SqlWin win){
		map.put(id, win);
	}
	
	/**
	 * The format is beginLine_beginCol__endLine_endCol, e.g. 5_3__5_11.
	 */
	public static String pos2Id(PosBean pos){
		return pos.getBeginLine() + "_"+ pos.getBeginColumn() + "__" + pos.getEndLine() + "_" + pos.getEndColumn();
	}
	
	/**
	 * For 5_3__5_11: the text before the first "_" gives 5, the text between "_" and "__" gives 3,
	 * the text between "__" and the next "_" gives 5, and the text after the last "_" gives 11. A
	 * part that is not a number throws NumberFormatException.
	 */
	public static PosBean id2Pos(String id){
		PosBean pos = new PosBean();
		int beginLine = Integer.valueOf(StringUtils.substringBefore(id, "_"));
		int beginCol = Integer.valueOf(StringUtils.substringBetween(id, "_", "__"));
		int endLine = Integer.valueOf(StringUtils.substringBetween(id, "__", "_"));
		int endCol = Integer.valueOf(StringUtils.substringAfterLast(id, "_"));
		pos.setBeginLine(beginLine);
		pos.setBeginColumn(beginCol);
		pos.setEndLine(endLine);
		pos.setEndColumn(endCol);
		return pos;
	}
}
