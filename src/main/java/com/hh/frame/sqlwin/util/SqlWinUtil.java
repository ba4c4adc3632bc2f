/*
 * Gathers per-database helpers for an SQL window: classifying a parsed statement into a SqlType,
 * telling whether the session holds uncommitted work, and reading the session id, current schema
 * and schema list. Most methods get the database kind from the connection with
 * DriverUtil.getDbType, switch on it and send a vendor-specific catalog query through
 * SqlQueryUtil. hasCommit uses getSid in its PostgreSQL-style branch, and getType calls
 * getWithType to classify WITH statements in that dialect. Database kinds without a case get a
 * default of false, an empty string, an empty list or null.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.db2.Db2Database;
import com.hh.frame.dbobj2.hhdb.HHdbDatabase;
import com.hh.frame.dbobj2.mysql.MysqlDatabase;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.db2.stmt.Db2StmtType;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.sel.DbSelStmt;
import com.hh.frame.parser.hh.em.PgStmtEnum;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sql_fmt2.base.AbsSqlCode;
import com.hh.frame.parser.sql_fmt2.base.AbsValueCode;
import com.hh.frame.parser.sql_fmt2.base.CodeType;
import com.hh.frame.parser.sql_fmt2.gen.SqlFmtParser;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;
import com.hh.frame.sqlwin.SqlType;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**SQL窗口工具类*/
public class SqlWinUtil {

    /**
     * The class of the statement's type object picks the dialect. For the generic DbStmtEnum, the
     * statement class decides instead of the enum value, so only a DbSelStmt is a query. The raw
     * sql text is read only in the PostgreSQL-style branch.
     */
    public static SqlType getType(AbsStmt stmt, String sql) throws Exception {
        Object type = stmt.getType();
        if(type instanceof DbStmtEnum){
            if(stmt instanceof DbSelStmt){
                return SqlType.QUERY;
            }
            return SqlType.UPDATE;
        }
        if (type instanceof OraStmtEnum) {
            if (type == OraStmtEnum.SELECT) {
                return SqlType.QUERY;
            } else if (type == OraStmtEnum.BEGIN
                    || type == OraStmtEnum.CALL_PROC) {
                return SqlType.PROC;
            } else if (type == OraStmtEnum.EXPLAIN) {
                return SqlType.EXPLAIN;
            } else {
                return SqlType.UPDATE;
            }
        }
        if (type instanceof MysqlStmtEnum) {
            if (type == MysqlStmtEnum.SELECT || type == MysqlStmtEnum.SHOW || type == MysqlStmtEnum.DESC) {
                return SqlType.QUERY;
            } else if(type == MysqlStmtEnum.CALL){
                // A MySQL CALL maps to MULTI_RS, not PROC, unlike the CALL and BEGIN cases of the
                // other dialects.
                return SqlType.MULTI_RS;
            } else if(type == MysqlStmtEnum.EXPLAIN){
                return SqlType.EXPLAIN;
            } else {
                return SqlType.UPDATE;
            }
        }
        if (type instanceof PgStmtEnum) {
            // A GROUP statement counts as a query whenever the upper-cased text contains UNION
            // anywhere, as a plain substring test.
            if(type == PgStmtEnum.GROUP && sql.toUpperCase().contains("UNION")){
                return SqlType.QUERY;
            }
            if(type == PgStmtEnum.WITH){
                // WITH is replaced by what getWithType finds after the CTE definitions. If that is
                // null, none of the branches below match and the result is UPDATE.
                type = SqlWinUtil.getWithType(sql);
            }
            if (type == PgStmtEnum.SELECT) {
                return SqlType.QUERY;
            } else if(type == PgStmtEnum.BEGIN || type == PgStmtEnum.DO_FUN){
                return SqlType.PROC;
            } else if(type == PgStmtEnum.EXPLAIN){
                return SqlType.EXPLAIN;
            } else {
                return SqlType.UPDATE;
            }
        }
        if(type instanceof SqlServerStmtType){
            if(type == SqlServerStmtType.SELECT || type == SqlServerStmtType.WITH){
                return SqlType.QUERY;
            } else if(type == SqlServerStmtType.BEGIN
                    || type == SqlServerStmtType.EXEC
                    || type == SqlServerStmtType.IF
                    || type == SqlServerStmtType.WHILE
                    || type == SqlServerStmtType.DECLARE){
                return SqlType.MULTI_RS;
            } else if(type == SqlServerStmtType.GO){
                return SqlType.EXPLAIN;
            } else {
                return SqlType.UPDATE;
            }
        }
        if(type instanceof Db2StmtType){
            if(type == Db2StmtType.SELECT || type == Db2StmtType.WITH){
                return SqlType.QUERY;
            } else if(type == Db2StmtType.CALL || type == Db2StmtType.BEGIN){
                return SqlType.PROC;
            } else {
                return SqlType.UPDATE;
            }
        }
        // Null when the type belongs to none of the dialects above, so callers must handle a null
        // result.
        return null;
    }

    /**
     * True when the current session appears to hold open transaction work, judged per database by
     * a transaction id or by lock rows held by this session.
     */
    public static boolean hasCommit(Connection conn, VersionBean version) throws SQLException{
        DBTypeEnum dbTypeEnum = DriverUtil.getDbType(conn);
        switch (dbTypeEnum){
            case oracle:
            case dm:
                List<List<Object>> list = SqlQueryUtil.selectList(conn,
                        "select sys.dbms_transaction.local_transaction_id() from dual");
                // Row index 1 of what selectList returns is read, skipping row 0. A null or blank
                // transaction id means no transaction is active.
                if(list.get(1).get(0) != null && !list.get(1).get(0).toString().trim().isEmpty()){
                    return true;
                }
                break;
            case hhdb:
            case pgsql:
                // The lock view name follows the database kind, e.g. hh_locks for hhdb.
                String lockTabName = dbTypeEnum == DBTypeEnum.hhdb ? "hh_locks" : "pg_locks";

                // Ignores this backend's ExclusiveLock on its virtualxid or transactionid and its
                // AccessShareLock on relations. Any other lock row, such as a RowExclusiveLock,
                // makes the count above zero and the result true. The pid is filled from getSid.
                String sql = "select * from "+lockTabName+" where pid='%s' "
                        + "and ( mode != 'ExclusiveLock' and mode!='AccessShareLock' or (mode='AccessShareLock' and locktype!='relation') "
                        + "or (mode='ExclusiveLock' and locktype!='virtualxid' and locktype!='transactionid'))";

                int count = SqlQueryUtil.getCountSql(conn, String.format(sql, getSid(conn)));
                if(count > 0){
                    return true;
                }
                break;
            case mysql:
                try {
                    // An interrupted sleep is printed and the method returns false; a failing query
                    // throws.
                    Thread.sleep(200);
                    // MySQL 8 and later, when not MariaDB, join innodb_trx with
                    // performance_schema.data_locks, so only a transaction holding locks counts.
                    // Older servers and MariaDB count any innodb_trx row for this connection.
                    if(version.getBigVer() >= 8 && !VersionUtil.isMariaDB(conn)){
                        sql = "SELECT * FROM " +
                        		"information_schema.innodb_trx tx join  performance_schema.data_locks pd on pd.ENGINE_transaction_id=tx.trx_id"+
                                " WHERE tx.trx_mysql_thread_id = connection_id()";
                    }else{
                        sql = "SELECT tx.trx_id FROM information_schema.innodb_trx tx WHERE tx.trx_mysql_thread_id = connection_id()";
                    }
                    return SqlQueryUtil.getCountSql(conn, sql) > 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case sqlserver:
                // Locks on the DATABASE resource are excluded; any other lock held by this
                // session's SPID counts.
                sql = "select * from sys.dm_tran_locks where request_session_id=(select @@SPID) and resource_type <> 'DATABASE'";
                if(SqlQueryUtil.getCountSql(conn, sql) > 0){
                    return true;
                }
                break;
            case db2:
                // Any lock row for this application's agent whose mode is not S counts as pending
                // work.
                sql = "SELECT * FROM SYSIBMADM.SNAPLOCK WHERE agent_id = (SELECT AGENT_ID FROM SYSIBMADM.APPLICATIONS WHERE APPL_ID = (VALUES APPLICATION_ID())) AND lock_mode <>'S'";
                if(SqlQueryUtil.getCountSql(conn, sql) > 0){
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 获取唯一的会话标识
     */
    public static String getSid(Connection conn) {
        // Oracle yields "sid,serial#", the PostgreSQL-style kinds the backend pid, and the others
        // their connection, SPID or agent id, all as text. Any exception, and any kind with no
        // case here such as dm, gives an empty string.
        try {
            DBTypeEnum dbTypeEnum = DriverUtil.getDbType(conn);
            String sql;
            switch (dbTypeEnum){
                case oracle:
                    sql = "SELECT (s.sid || ',' || s.serial#) as sid  FROM v$session" +
                            " s WHERE  s.sid = (SELECT SID FROM V$MYSTAT WHERE ROWNUM =1)";
                    return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
                case hhdb:
                case pgsql:
                    // The function prefix follows the kind, e.g. hh_backend_pid() for hhdb.
                    sql = "select "+(dbTypeEnum == DBTypeEnum.hhdb ? "hh" : "pg")+"_backend_pid() as pid";
                    return SqlQueryUtil.selectOneStrMap(conn, sql).get("pid");
                case mysql:
                    sql = "select CONNECTION_ID()";
                    return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
                case sqlserver:
                    sql = "SELECT @@SPID";
                    return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
                case db2:
                    sql = "SELECT AGENT_ID FROM SYSIBMADM.APPLICATIONS WHERE APPL_ID = (VALUES APPLICATION_ID())";
                    return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
            }
        }catch (Exception e){
            // 查询失败时返回空字符串
        }
        return "";
    }

    /**查询当前模式/用户
     * @throws SQLException */
    public static String getCurrSchema(Connection conn) throws SQLException {
        // Most branches return the first column of the first row of a one-row query.
        DBTypeEnum dbtype = DriverUtil.getDbType(conn);
        String sql = "";
        String str = "";
        switch (dbtype) {
        case oracle:
        case dm:
            sql = "select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') CURRENT_SCHEMA from dual";
            return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
        case hhdb:
        case pgsql:
            sql = "show search_path";
            str = SqlQueryUtil.selectOneColumn(conn, sql).get(0);
            // A search_path still mentioning $user is reported as public. Otherwise the raw
            // setting is returned unchanged, which can name several comma-separated schemas.
            return str.contains("$user") ? "public" : str;
        case mysql:
            sql = "select database();";
            return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
        case sqlserver:
            sql = "SELECT default_schema_name FROM sys.database_principals WHERE name = (select user)";
            return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
        case db2:
            sql = "select current schema from sysibm.sysdummy1";
            return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
        case oscar:
            sql = "show search_path";
            Map<String, String> map = SqlQueryUtil.selectOneStrMapByStat(false,
                    conn, sql);
            // Oscar reads the setting column by name and checks the upper-case $USER, answering
            // PUBLIC.
            return map.get("setting").contains("$USER") ? "PUBLIC" : map.get("setting");
        case kingbase:
            sql = "show search_path";
            str = SqlQueryUtil.selectOneColumn(conn, sql).get(0);
            // Kingbase uses the same upper-case check as oscar but reads the first column, as the
            // pgsql branch does.
            return str.contains("$USER") ? "PUBLIC" : str;
        case informix:
            sql = "select current_user from sysmaster:sysdual";
            return SqlQueryUtil.selectOneColumn(conn, sql).get(0);
        default:
            return "";
        }
    }

    /**获取模式/用户列表
     * @throws Exception */
    public static List<String> getSchemaNameList(Connection conn) throws Exception {
        DBTypeEnum dbtype = DriverUtil.getDbType(conn);
        // Kinds without a case, such as sqlserver, get this list back empty.
        List<String> schemeNameList = new ArrayList<>();
        HHdbPgsqlPrefixEnum prefix = HHdbPgsqlPrefixEnum.pg;
        switch (dbtype) {
        case oracle:
            // For Oracle, the users serve as the schema list.
            OraUser ou = new OraUser(conn);
            List<Map<String, String>> list = ou.getAllUser();
            for (Map<String, String> map : list) {
                schemeNameList.add(map.get("user_name"));
            }
            break;
        case hhdb:
            // No break here: hhdb falls through into the pgsql case with the hh prefix set, so
            // both query through HHdbDatabase.
            prefix = HHdbPgsqlPrefixEnum.hh;
        case pgsql:
            HHdbDatabase db = new HHdbDatabase(conn, "", prefix);
            List<Map<String, String>> rs = db.getAllSchema();
            for (Map<String, String> m : rs) {
                schemeNameList.add(m.get("name"));
            }
            break;
        case mysql:
            MysqlDatabase mdb = new MysqlDatabase(conn);
            List<Map<String, String>> l = mdb.getAllSchema();
            for (Map<String, String> map : l) {
				schemeNameList.add(map.get("database_name"));
			}
            break;
        case db2:
            Db2Database db2 = new Db2Database(conn);
            List<Map<String, String>> db2l = db2.getAllSchema();
            for (Map<String, String> map : db2l) {
                schemeNameList.add(map.get("schema_name"));
            }
            break;
        }
        return schemeNameList;
    }

    /**是否显示模式/用户选择框 */
    public static boolean showSchemaBox(DBTypeEnum dbtype) {
        // These are the same five kinds that getSchemaNameList fills a list for.
        switch (dbtype) {
        case oracle:
        case hhdb:
        case pgsql:
        case mysql:
        case db2:
            return true;
        }
        return false;
    }

    /**数据库默认是否自动提交事务 */
    public static boolean defultAutoCommit(DBTypeEnum dbtype) {
        // Kinds listed here start with auto-commit on; every other kind, including oracle and
        // pgsql, starts with it off.
        switch (dbtype) {
        case mysql:
        case sqlserver:
        case db2:
        case cirrodata:
        case oceanbase:
            return true;
        }
        return false;
    }

    /**
     * Manual check that opens a dm connection from the test helper and prints its current schema.
     */
    public static void main(String[] args) throws Exception {
        Connection conn = ConnUtil.getConn(FrameTestUtil.getJdbcBean(DBTypeEnum.dm));
        String currSchema = SqlWinUtil.getCurrSchema(conn);
        System.out.println(currSchema);
    }

    /**
     * 获取 with 语句的类型，使用标准语句解析
     * @throws Exception
     */
    private static PgStmtEnum getWithType(String sql) throws Exception{
        // Finds the statement that follows the CTE definitions of a WITH query. The outer scan
        // looks for a GROUP token, and the inner scan then takes the next word or character token.
        // AS or a comma means another definition follows, so the outer scan resumes just past that
        // token. Any other word decides: SELECT gives SELECT and anything else gives UPDATE. For
        // example, in WITH a AS (...), b AS (...) SELECT, the first group is followed by a comma,
        // the scan moves on to the second group, and SELECT comes next.
        SqlFmtParser parser = new SqlFmtParser(sql);
        List<AbsSqlCode> list = parser.allCodeList();
        child:for(int i=0;i<list.size();i++){
            AbsSqlCode code = list.get(i);
            if(code.getType() == CodeType.GROUP){
                for(int j=i;j<list.size();j++){
                    AbsSqlCode code2 = list.get(j);
                    if(code2.getType() == CodeType.WORD || code2.getType() == CodeType.CHAR){
                        String str = ((AbsValueCode)code2).getValue();
                        if(str.toUpperCase().equals("AS") || str.equals(",")){
                            i = j;
                            continue child;
                        }
                        return str.toUpperCase().equals("SELECT") ? PgStmtEnum.SELECT : PgStmtEnum.UPDATE;
                    }
                }
            }
        }
        // Null when no GROUP token is followed by a word or character token.
        return null;
    }

}
