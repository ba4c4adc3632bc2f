/* Stand-in for the absent framework's SQL parser: a scalar subquery. */
package com.hh.frame.parser.base.exp;

import com.hh.frame.parser.ora.em.OraExpEnum;

public class AbsSelExp extends AbsExp {

	public AbsSelExp(String text) {
		super(OraExpEnum.OTHER, text);
	}
}
