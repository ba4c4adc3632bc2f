/* Stand-in for the absent framework: the states of a running job. */
package com.hh.frame.common.base;

public enum JobStatus {
	PREPARE, RUNNING, DONE
}
