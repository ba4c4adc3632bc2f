/*
 * Runs one SQL string that may yield several results and collects them all into a MultiRsBean. The
 * code steps through JDBC's result sequence. Each result set becomes a table whose first row holds
 * the column names, keyed "1", "2", and so on in arrival order. Warning messages and update counts
 * go, in order, into one output list. The statement is closed on every exit, including when an
 * SQLException is thrown.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.sqlwin.rs.MultiRsBean;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WinRsUtil {


    /**
     * 获取多结果集
     * @throws SQLException
     */
    public static MultiRsBean getMultiRs(Statement stmt, String sql) throws SQLException {
        MultiRsBean multiRsBean = new MultiRsBean();
        try{
            // LinkedHashMap keeps the result sets in the order they arrived.
            Map<String, List<List<String>>> rsMap = new LinkedHashMap<>();
            boolean hasResult = stmt.execute(sql);
            boolean hasOutput = stmt.getWarnings() != null;
            boolean hasUpdate = stmt.getUpdateCount() >= 0;
            List<String> outList = new ArrayList<>();
            int rsCount = 0;
            for(;;){
                // The loop ends only when there is no result set, no pending warning, and an
                // update count of -1, which JDBC uses to signal that no results remain.
                if (!hasResult && !hasOutput && !hasUpdate) break; // 没有更多结果集或更新计数

                if (hasResult) { // 当前为结果集
                    List<String> columnList = new ArrayList<>();
                    List<List<String>> data = new ArrayList<>();
                    ResultSet rs = stmt.getResultSet();
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int colCount = rsmd.getColumnCount();
                    for (int i = 0; i < colCount; i++) {
                        int columnIndex = i + 1;
                        String name = rsmd.getColumnLabel(columnIndex);
                        // Falls back to the column name when the driver gives no label.
                        if (name == null || name.length() == 0) {
                            name = rsmd.getColumnName(columnIndex);
                        }
                        columnList.add(name);
                    }
                    data.add(columnList);
                    while(rs.next()){
                        List<String> line = new ArrayList<>();
                        for(int i=0;i<columnList.size();i++){
                            line.add(rs.getString(i+1));
                        }
                        data.add(line);
                    }
                    rs.close();
                    rsCount++;
                    rsMap.put(rsCount+"",data);
                }
                if(hasOutput) {
                    SQLWarning w = stmt.getWarnings();
                    while (w != null) {
                        String msg = w.getMessage();
                        if (msg != null) {
                            outList.add(msg);
                        }
                        w = w.getNextWarning();
                    }
                    // Clearing keeps the same warnings from being read again on the next pass,
                    // where they would keep hasOutput true.
                    stmt.clearWarnings();
                }
                if(hasUpdate){
                    int updateCount = stmt.getUpdateCount();
                    // For example, a count of 3 is recorded as 更新[3]行.
                    outList.add("更新["+updateCount+"]行");
                }

                // getMoreResults closes the current result set and advances, so all three flags
                // are recomputed for the new position.
                hasResult = stmt.getMoreResults();
                hasOutput = stmt.getWarnings() != null;
                hasUpdate = stmt.getUpdateCount() >= 0;
            }
            multiRsBean.setOutput(outList);
            multiRsBean.setRsMap(rsMap);
            return multiRsBean;
        }finally {
            stmt.close();
        }
    }
}
