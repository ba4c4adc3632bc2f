/*
 * Runs SQL statements in a window while enforcing a LimitBean: each statement's type must be in
 * the user's allowed operation list, with an extra SELECT check when an INSERT or UPDATE embeds a
 * query. Non-Oracle SELECTs are reparsed into DbSelStmt so the masked tables can be found. Queries
 * may be rejected by their explain-plan cost and are then run through MaskQueryTool when masking
 * applies. Results, errors, run time and the optional SQL log go through the rs, lock and
 * logHandler it inherits from SqlWin. With no LimitBean it defers to SqlWin.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.dbobj2.explain.ExplainBean;
import com.hh.frame.dbobj2.explain.ExplainUtil;
import com.hh.frame.dbquery.MaskQueryTool;
import com.hh.frame.dbquery.QueryTool;
import com.hh.frame.json.JsonArray;
import com.hh.frame.json.JsonValue;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.PosBean;
import com.hh.frame.parser.base.stmt.AbsInsertStmt;
import com.hh.frame.parser.base.stmt.AbsUpdateStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.sel.DbSelStmt;
import com.hh.frame.parser.db_stmt.stmt.sel.gen.DbSelParser;
import com.hh.frame.parser.ora.stmt.OraSelStmt;
import com.hh.frame.sqlwin.sqllog.SqlLog;
import com.hh.frame.sqlwin.util.DataRefUtil;
import com.hh.frame.sqlwin.util.MysqlSelCheckUtil;
import com.hh.frame.sqlwin.util.OraSelCheckUtil;
import com.hh.frame.sqlwin.util.SqlExpUtil;
import com.hh.frame.sqlwin.util.SqlWinUtil;
import com.hh.frame.sqlwin.util.WinRsUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LimitSqlWin extends SqlWin {

    private LimitBean limit;

    public LimitBean getLimit() {
        return limit;
    }

    /**
     * Swaps the limits in place; statements processed afterwards use the new bean.
     */
    public void refreshLimit(LimitBean limit) {
        this.limit = limit;
    }

    public LimitSqlWin(LimitBean limit, JdbcBean jdbc, String id, File baseDir) throws Exception {
        super(jdbc, id, baseDir);
        this.limit = limit;
    }

    @Override
    protected void processStmt(PosBean absPos, AbsStmt stmt, String sql) {
        SqlLog log = null;
        beginMills = System.currentTimeMillis();
        if (logHandler != null) {
            log = new SqlLog();
            log.setSql(sql);
            log.setBegin();
        }
        // Without limits the parent handles the whole statement, including its own logging; the
        // log built above is then unused.
        if (limit == null) {
            super.processStmt(absPos, stmt, sql);
            return;
        }
        try {
            // Throws when the operation is not permitted, which lands in the catch and is reported
            // as the statement's error before anything runs.
            checkAllowStmt(stmt, sql);
            stmt = handlerStmt(stmt, sql);
            SqlType sqlType = SqlWinUtil.getType(stmt, sql);

            if (sqlType == SqlType.QUERY) {
                // A maxCost of zero or below skips the plan check entirely.
                if (limit.getMaxCost() > 0) {
                    ExplainBean explainBean = ExplainUtil.getExplain(conn, sql);
                    // When no plan can be obtained, a notice is written to the output and the
                    // query still runs.
                    if (explainBean == null) {
                        List<String> outputList = new ArrayList<>();
                        outputList.add("不支持cost拦截");
                        rs.setOutput(absPos, outputList);
                    }
                    // E.g. a cost of 5000 against a maxCost of 1000 throws, with the plan text
                    // appended to the message.
                    if (explainBean != null && explainBean.getCost() > limit.getMaxCost()) {
                        String msg = "此SQL的查询计划cost值是：" + explainBean.getCost() + ",超出限定的最大值" + limit.getMaxCost()
                                + ",sql：" + sql;
                        msg += "\n查询计划详细信息：\n" + explainBean.getText();
                        throw new Exception(msg);
                    }
                }
                Set<String> tab = getMaskTab(stmt);
                // A null set from getMaskTab means a statement type it does not inspect, so the
                // query runs unmasked.
                if (tab != null) {
                    Map<String, Object[]> maskRule = getMaskRule(limit, tab);
                    curquery = new MaskQueryTool(conn, sql, getSqlQueryDir(), numPerPage, maskRule, limit.getMaskSeed());
                } else {
                    curquery = new QueryTool(conn, sql, getSqlQueryDir(), numPerPage);
                }
                curquery.first();
                rs.setQueryTool(absPos, curquery);
            } else if (sqlType == SqlType.EXPLAIN) {
                List<String> output = new ArrayList<>();
                output.add("忽略查询计划或无用语句");
                rs.setOutput(absPos, output);
            } else if (sqlType == SqlType.PROC) {
                curProcRun = new ProcRunTool(conn, sql);
                List<String> output = curProcRun.procRun();
                rs.setOutput(absPos, output);
            } else if (sqlType == SqlType.MULTI_RS) {
                curStmt = conn.createStatement();
                rs.putMultiRs(absPos, WinRsUtil.getMultiRs(curStmt, sql));
            } else {
                curStmt = conn.createStatement();
                int updateNum = curStmt.executeUpdate(sql);
                rs.setUpdateNum(absPos, updateNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs.setErr(absPos, e);
            return;
        } finally {
            // Runs on success and after the catch's return, so the statement is closed and the
            // current tools cleared under the lock every time.
            try {
                lock.lock();
                if (curStmt != null) {
                    try {
                        curStmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    curStmt = null;
                }
                curquery = null;
                curProcRun = null;
            } finally {
                lock.unlock();
            }

            //设置运行时间
            rs.setRunMills(absPos, System.currentTimeMillis() - beginMills);
            // Logging also happens for failed statements, recording the error result stored in rs.
            if (logHandler != null && log != null) {
                log.setStmtType(stmt.getType());
                log.setWinRsBean(rs.getRsBean(absPos));
                log.setEnd();
                logHandler.addSql(log);
            }
        }
    }

    /**
     * 检查sql是否可以执行，有限定权限
     */
    private boolean checkAllowStmt(AbsStmt stmt, String sql) throws Exception {
        JsonArray operLimitArr = limit.getOperLimitArr();
        // An empty or absent operation list lets every statement through unchecked.
        if (operLimitArr == null || operLimitArr.size() == 0) {
            return true;
        }
        String stmtType = LimitOperEnum.getLimitOperStr(stmt.getType());

        //提交和回滚不限制
        if (stmtType.equalsIgnoreCase("COMMIT")
                || stmtType.equalsIgnoreCase("ROLLBACK")) {
            return true;
        }

        boolean isAllow = isAllowOper(stmtType);
        if (!isAllow) {
            throw new Exception("禁止：" + stmtType + " 操作");
        }
        // An INSERT fed by a SELECT or by a value containing a subquery also needs SELECT
        // permission, e.g. a list of ["INSERT"] rejects INSERT ... SELECT.
        if (stmt instanceof AbsInsertStmt) {
            AbsInsertStmt insertStmt = (AbsInsertStmt) stmt;
            if (insertStmt.getValues().getSel() != null || SqlExpUtil.isContainSelExp(insertStmt.getValues().getValueExp())) {
                isAllow = isAllowOper(LimitOperEnum.SELECT.name());
                if (!isAllow) {
                    throw new Exception("语句中包含SELECT操作,禁止：" + LimitOperEnum.SELECT.name() + "操作");
                }
            }
        }
        // An UPDATE needs SELECT as well when its target, SET values or WHERE clause contain a
        // subquery.
        if (stmt instanceof AbsUpdateStmt) {
            AbsUpdateStmt updateStmt = (AbsUpdateStmt) stmt;
            if (DataRefUtil.isContainSubQuery(updateStmt.getDs())
                    || SqlExpUtil.isContainSelExp(updateStmt.getvExps())
                    || SqlExpUtil.isContainSelExp(updateStmt.getwExp())) {
                isAllow = isAllowOper(LimitOperEnum.SELECT.name());
                if (!isAllow) {
                    throw new Exception("语句中包含SELECT操作,禁止：" + LimitOperEnum.SELECT.name() + "操作");
                }
            }
        }
        return isAllow;

    }

    private boolean isAllowOper(String operType) {
        JsonArray operLimitArr = limit.getOperLimitArr();
        if (operLimitArr == null || operLimitArr.size() == 0) {
            return true;
        }
        // Scans entries in order: a "-1" entry grants everything, otherwise the first
        // case-insensitive match allows the operation.
        Iterator<JsonValue> it = operLimitArr.iterator();
        boolean isAllow = false;
        while (it.hasNext()) {
            JsonValue jv = it.next();
            if (jv.asString().equals("-1")) {
                return true;
            }
            if (jv.asString().equalsIgnoreCase(operType)) {
                isAllow = true;
                break;
            }
        }
        return isAllow;
    }

    private AbsStmt handlerStmt(AbsStmt stmt, String sql) throws Exception {
        PosBean oldPosBean = stmt.getPos();
        // Non-Oracle SELECTs are reparsed into a DbSelStmt so that getMaskTab can take its
        // DbSelStmt branch; the semicolon is appended before parsing.
        if (dbtype != DBTypeEnum.oracle && stmt.getType().name().equalsIgnoreCase(DbStmtEnum.select.name())) {
            DbSelParser parser = new DbSelParser(sql + ";");
            stmt = parser.SelectStatement();
        }
        // Restores the original statement position, which the result set uses as its key.
        stmt.setPos(oldPosBean);
        return stmt;
    }

    /**
     * Returns the tables whose columns may need masking, or null for statement types other than
     * DbSelStmt and OraSelStmt.
     */
    public Set<String> getMaskTab(AbsStmt stmt) throws Exception {
        // 获取需要脱敏的表
        if (stmt instanceof DbSelStmt) {
            return MysqlSelCheckUtil.getMaskTab((DbSelStmt) stmt, limit);
        }
        if (stmt instanceof OraSelStmt) {
            return OraSelCheckUtil.getMaskTab((OraSelStmt) stmt, limit);
        }
        return null;
    }

    public Map<String, Object[]> getMaskRule(LimitBean limit, Set<String> schemTabNames) {
        Map<String, Object[]> maskRule = new HashMap<>();
        for (String schemTabName : schemTabNames) {
            // Names are split at the first dot, e.g. "hr.emp" gives schema "hr" and table "emp"; a
            // name with no dot gives the whole string as schema and an empty table.
            String schemaName = StringUtils.substringBefore(schemTabName, ".");
            String tableName = StringUtils.substringAfter(schemTabName, ".");
            // Schema keys are looked up in upper case, so "hr" finds the "HR" entry.
            Map<String, Map<String, Object[]>> tabMaskRule = limit.getSchemaTableColMaskSet().get(schemaName.toUpperCase());
            if (tabMaskRule == null || tabMaskRule.size() == 0) {
                continue;
            }
            //存储的是大写
            //mysql查询时区分大小写
            if (dbtype != DBTypeEnum.mysql && dbtype != DBTypeEnum.hive && dbtype != DBTypeEnum.mariadb) {
                tableName = tableName.toUpperCase();
            }
            Set<String> tabSet = tabMaskRule.keySet();
            Iterator<String> tabIt = tabSet.iterator();
            while (tabIt.hasNext()) {
                String tabName = tabIt.next();
                // Comparison ignores case regardless of the branch above; every matching table's
                // column rules are merged, and a later table's rule for the same column name
                // replaces an earlier one.
                if (tabName.equalsIgnoreCase(tableName)) {
                    Map<String, Object[]> colMaskRule = tabMaskRule.get(tabName);
                    if (colMaskRule == null || colMaskRule.size() == 0) {
                        continue;
                    }
                    maskRule.putAll(colMaskRule);
                }
            }
        }
        return maskRule;
    }

}
