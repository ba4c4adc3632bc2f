/* Stand-in for the absent framework's SQL formatter: cuts a statement into words, single characters and parenthesised groups. */
package com.hh.frame.parser.sql_fmt2.gen;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.SqlLexer;
import com.hh.frame.parser.SqlLexer.Kind;
import com.hh.frame.parser.SqlLexer.Token;
import com.hh.frame.parser.sql_fmt2.base.AbsSqlCode;
import com.hh.frame.parser.sql_fmt2.base.AbsValueCode;
import com.hh.frame.parser.sql_fmt2.base.CodeType;

import java.util.ArrayList;
import java.util.List;

public class SqlFmtParser {
	private String sql;

	public SqlFmtParser(String sql) {
		this.sql = sql;
	}

	/**
	 * Words and quoted parts are WORD codes, other characters CHAR codes, and each '(' with all up
	 * to its ')' one GROUP code.
	 */
	public List<AbsSqlCode> allCodeList() {
		List<AbsSqlCode> list = new ArrayList<>();
		int depth = 0;
		int groupBegin = 0;
		for (Token t : SqlLexer.lex(sql, DBTypeEnum.pgsql)) {
			if (t.kind == Kind.COMMENT) {
				continue;
			}
			if (t.is("(") && depth++ == 0) {
				groupBegin = t.begin;
			} else if (t.is(")") && depth > 0 && --depth == 0) {
				list.add(new AbsValueCode(CodeType.GROUP, sql.substring(groupBegin, t.end)));
			} else if (depth == 0) {
				list.add(new AbsValueCode(t.kind == Kind.CHAR ? CodeType.CHAR : CodeType.WORD, t.text));
			}
		}
		return list;
	}
}
