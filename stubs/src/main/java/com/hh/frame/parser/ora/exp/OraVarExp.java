/* Stand-in for the absent framework's SQL parser: a column as written: col, t.col, * or t.*. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class OraVarExp extends AbsExp {

	public OraVarExp(String value) {
		super(OraExpEnum.VAR, value);
	}

	public String getValue() {
		return toString();
	}
}
