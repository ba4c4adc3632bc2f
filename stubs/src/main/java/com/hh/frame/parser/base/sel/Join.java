/* Stand-in for the absent framework's SQL parser: a source joined to another, with its ON condition. */
package com.hh.frame.parser.base.sel;

import com.hh.frame.parser.base.exp.AbsExp;

public class Join {
	private DataRef ref;
	private AbsExp onExp;

	public Join(DataRef ref, AbsExp onExp) {
		this.ref = ref;
		this.onExp = onExp;
	}

	public DataRef getRef() {
		return ref;
	}

	public AbsExp getOnExp() {
		return onExp;
	}
}
