/*
 * Lists the operation names a user can be granted and maps parser statement types onto them.
 * Oracle CALL_PROC, CALL_EXP and SQL Server EXEC count as CALL, MySQL SHOW and DESC as SELECT, and
 * Oracle INSERT_ALL as INSERT. Any other type keeps its own enum name, which isLimitType then
 * compares case-insensitively against these constants.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;

/**
 * <p>
 * Description:受限操作类型<br/>
 * </p>
 *
 */
public enum LimitOperEnum {

    SELECT,
    CREATE,
    ALTER,
    UPDATE,
    INSERT,
    DELETE,
    DROP,
    TRUNCATE,
    MERGE,
    COMMENT,
    CALL,
    BEGIN,
    GRANT,
    REVOKE,
    /**
     * EXPORT is the only constant with a description; getDesc returns null for the others.
     */
    EXPORT("数据导出");

    String desc;

    LimitOperEnum() {
    }

    LimitOperEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 将语句类型转换为权限操作类型，执行存储过程归为call
     */
    public static String getLimitOperStr(Enum<?> stmtType) {
        // A null statement type yields the empty string, which matches no constant.
        String stmtTypeStr = "";
        if (stmtType != null) {
            // Default is the parser enum's own name, e.g. a MySQL UPDATE type gives "UPDATE".
            stmtTypeStr = stmtType.name();
            if (stmtType == OraStmtEnum.CALL_PROC || stmtType == OraStmtEnum.CALL_EXP
                    || stmtType == SqlServerStmtType.EXEC) {
                stmtTypeStr = "CALL";
            } else if (stmtType == MysqlStmtEnum.SHOW || stmtType == MysqlStmtEnum.DESC) {
                stmtTypeStr = "SELECT";
            } else if (stmtType == OraStmtEnum.INSERT_ALL) {
                stmtTypeStr = "INSERT";
            }
        }
        return stmtTypeStr;
    }

    /**
     * 是否为权限中的类型
     */
    public static boolean isLimitType(Enum<?> stmtType) {
        String stmtTypeStr = getLimitOperStr(stmtType);
        LimitOperEnum[] limits = LimitOperEnum.values();
        for (LimitOperEnum limit : limits) {
            // Case-insensitive, so a parser enum named "select" still counts as SELECT.
            if (limit.name().equalsIgnoreCase(stmtTypeStr)) {
                return true;
            }
        }
        return false;
    }
}
