/*
 * Result of an update-type statement, holding its affected row count, which is null until set.
 */
package com.hh.frame.sqlwin.rs;

public class UpdateRsBean extends WinRsBean{
	private Integer updateNum = null;

	public Integer getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(Integer updateNum) {
		this.updateNum = updateNum;
	}
	
}
