package com.hh.frame.sqlwin.rs;

/**
 * Base result for one statement: elapsed milliseconds and the error, if any.
 */
public class WinRsBean {
	private Long runMills = null;
	private Exception err = null;

	/**
	 * Null until the statement's run time is set.
	 */
	public Long getRunMills() {
		return runMills;
	}

	public void setRunMills(Long runMills) {
		this.runMills = runMills;
	}

	public Exception getErr() {
		return err;
	}

	public void setErr(Exception err) {
		this.err = err;
	}
	
}
