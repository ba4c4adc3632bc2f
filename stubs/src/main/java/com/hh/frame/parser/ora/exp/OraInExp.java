/* Stand-in for the absent framework's SQL parser: IN. */
package com.hh.frame.parser.ora.exp;

import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsInExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.ora.em.OraExpEnum;

public class OraInExp extends AbsInExp {

	public OraInExp(String text, AbsExp exp, AbsExp singleExp, AbsGroupListExp groupListExp, AbsSelStmt selStmt) {
		super(OraExpEnum.IN, text, exp, singleExp, groupListExp, selStmt);
	}
}
