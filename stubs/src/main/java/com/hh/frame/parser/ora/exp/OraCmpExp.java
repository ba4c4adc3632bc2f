/* Stand-in for the absent framework's SQL parser: a comparison. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsCmpExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class OraCmpExp extends AbsCmpExp {

	public OraCmpExp(String text, AbsExp lExp, AbsExp rExp) {
		super(OraExpEnum.CMP, text, lExp, rExp);
	}
}
