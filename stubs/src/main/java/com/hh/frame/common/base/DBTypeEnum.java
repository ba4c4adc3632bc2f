/* Stand-in for the absent framework: the database types the SQL window knows. */
package com.hh.frame.common.base;

public enum DBTypeEnum {
	oracle, dm, hhdb, pgsql, mysql, mariadb, sqlserver, db2, oscar, kingbase, informix, cirrodata, oceanbase, hive
}
