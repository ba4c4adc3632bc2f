package com.hh.frame.sqlwin;

/**
 * <p>
 * Description:sql类型<br/>
 * </p>
 *
 */
public enum SqlType {

    QUERY,//返回记录集
    UPDATE,//影响行数
    /**
     * LimitSqlWin does not execute these and only outputs a notice.
     */
    EXPLAIN,
    PROC,
    /**
     * Executed through WinRsUtil.getMultiRs for several result sets.
     */
    MULTI_RS;

}
