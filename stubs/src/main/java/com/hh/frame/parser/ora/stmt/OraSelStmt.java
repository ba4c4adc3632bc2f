/* Stand-in for the absent framework's SQL parser: a query's syntax tree: WITH, UNION branches, items, sources, WHERE, HAVING, GROUP BY, ORDER BY and CONNECT BY. */
package com.hh.frame.parser.ora.stmt;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.SelItem;

import java.util.ArrayList;
import java.util.List;

public class OraSelStmt extends AbsSelStmt {
	private String text;
	private WithAs withAs;
	private List<AbsStmt> unions = new ArrayList<>();
	private List<SelItem> items = new ArrayList<>();
	private List<DataRef> ds = new ArrayList<>();
	private AbsExp wExp;
	private AbsExp hExp;
	private List<AbsExp> groupExps = new ArrayList<>();
	private OrderBy orderBy;
	private ConnBy connBy;

	public OraSelStmt(Enum<?> type, String text) {
		super(type);
		this.text = text;
	}

	/**
	 * Null when the query has no WITH.
	 */
	public WithAs getWithAs() {
		return withAs;
	}

	public void setWithAs(WithAs withAs) {
		this.withAs = withAs;
	}

	/**
	 * The further selects of UNION, INTERSECT and MINUS.
	 */
	public List<AbsStmt> getUnions() {
		return unions;
	}

	public List<SelItem> getItems() {
		return items;
	}

	public List<DataRef> getDs() {
		return ds;
	}

	public AbsExp getwExp() {
		return wExp;
	}

	public void setwExp(AbsExp wExp) {
		this.wExp = wExp;
	}

	public AbsExp gethExp() {
		return hExp;
	}

	public void sethExp(AbsExp hExp) {
		this.hExp = hExp;
	}

	public List<AbsExp> getGroupExps() {
		return groupExps;
	}

	/**
	 * Null when the query has no ORDER BY.
	 */
	public OrderBy getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(OrderBy orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Null when the query has no CONNECT BY.
	 */
	public ConnBy getConnBy() {
		return connBy;
	}

	public void setConnBy(ConnBy connBy) {
		this.connBy = connBy;
	}

	@Override
	public String toString() {
		return text;
	}

	public static class WithAs {
		private List<String> names = new ArrayList<>();
		private List<AbsSelStmt> sels = new ArrayList<>();

		public List<String> getNames() {
			return names;
		}

		public List<AbsSelStmt> getSels() {
			return sels;
		}
	}

	public static class OrderBy {
		private List<AbsExp> exps = new ArrayList<>();

		public List<AbsExp> getExps() {
			return exps;
		}
	}

	/**
	 * CONNECT BY (cExp) and START WITH (sExp).
	 */
	public static class ConnBy {
		private AbsExp cExp;
		private AbsExp sExp;

		public ConnBy(AbsExp cExp, AbsExp sExp) {
			this.cExp = cExp;
			this.sExp = sExp;
		}

		public AbsExp getcExp() {
			return cExp;
		}

		public AbsExp getsExp() {
			return sExp;
		}
	}
}
