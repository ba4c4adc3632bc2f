/*
 * Output result that also carries several result sets keyed by string, each a list of rows of
 * string cells.
 */
package com.hh.frame.sqlwin.rs;

import java.util.List;
import java.util.Map;

public class MultiRsBean extends OutputRsBean {
	private Map<String, List<List<String>>> rsMap = null;

	public Map<String, List<List<String>>> getRsMap() {
		return rsMap;
	}

	public void setRsMap(Map<String, List<List<String>>> rsMap) {
		this.rsMap = rsMap;
	}
	
}
