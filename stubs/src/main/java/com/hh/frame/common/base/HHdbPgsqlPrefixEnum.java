/* Stand-in for the absent framework: the catalog prefix of hhdb (hh_) and PostgreSQL (pg_). */
package com.hh.frame.common.base;

public enum HHdbPgsqlPrefixEnum {
	hh, pg
}
