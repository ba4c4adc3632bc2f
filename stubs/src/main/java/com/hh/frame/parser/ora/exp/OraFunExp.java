/* Stand-in for the absent framework's SQL parser: a function call. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.ora.em.OraExpEnum;

import java.util.List;

public class OraFunExp extends AbsExp {
	private List<Argument> arguments;

	public OraFunExp(String text, List<Argument> arguments) {
		this(OraExpEnum.FUN, text, arguments);
	}

	protected OraFunExp(OraExpEnum type, String text, List<Argument> arguments) {
		super(type, text);
		this.arguments = arguments;
	}

	public List<Argument> getArguments() {
		return arguments;
	}
}
