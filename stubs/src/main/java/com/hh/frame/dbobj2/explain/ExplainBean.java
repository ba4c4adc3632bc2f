/* Stand-in for the absent framework: a query plan's total cost and its text. */
package com.hh.frame.dbobj2.explain;

public class ExplainBean {
	private double cost;
	private String text;

	public ExplainBean(double cost, String text) {
		this.cost = cost;
		this.text = text;
	}

	public double getCost() {
		return cost;
	}

	public String getText() {
		return text;
	}
}
