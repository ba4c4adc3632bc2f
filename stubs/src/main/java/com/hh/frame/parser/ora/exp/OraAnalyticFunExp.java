/* Stand-in for the absent framework's SQL parser: an analytic function (… OVER (…)). */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.ora.em.OraExpEnum;

import java.util.List;

public class OraAnalyticFunExp extends OraFunExp {

	public OraAnalyticFunExp(String text, List<Argument> arguments) {
		super(OraExpEnum.ANALYTIC_FUN, text, arguments);
	}
}
