package com.hh.frame.sqlwin.rs;

import java.util.List;

/**
 * Statement result as output lines: server messages, notices and update counts.
 */
public class OutputRsBean extends WinRsBean {
	private List<String> output = null;

	public List<String> getOutput() {
		return output;
	}

	public void setOutput(List<String> output) {
		this.output = output;
	}
}
