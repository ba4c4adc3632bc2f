/* Stand-in for the absent framework's SQL parser: AND, OR or arithmetic. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsCalExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

import java.util.List;

public class OraCalExp extends AbsCalExp {

	public OraCalExp(String text, List<AbsExp> subExps) {
		super(OraExpEnum.CAL, text, subExps);
	}
}
