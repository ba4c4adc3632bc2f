/* Stand-in for the absent framework: a database server's version. */
package com.hh.frame.dbobj2.version;

public class VersionBean {
	private int bigVer;

	public VersionBean(int bigVer) {
		this.bigVer = bigVer;
	}

	public int getBigVer() {
		return bigVer;
	}
}
