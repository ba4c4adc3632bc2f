/* Stand-in for the absent framework's SQL parser: splits a script into statements and types each by its dialect. */
package com.hh.frame.parser;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.SqlLexer.Kind;
import com.hh.frame.parser.SqlLexer.Token;
import com.hh.frame.parser.db2.stmt.Db2StmtType;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.hh.em.PgStmtEnum;
import com.hh.frame.parser.mysql.em.MysqlStmtEnum;
import com.hh.frame.parser.ora.em.OraStmtEnum;
import com.hh.frame.parser.sqlserver.em.SqlServerStmtType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ParserUtil {
	private static final Pattern ORA_BLOCK = Pattern.compile(
			"^(BEGIN|DECLARE|CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|TRIGGER|PACKAGE|TYPE))\\b",
			Pattern.CASE_INSENSITIVE);

	public static List<AbsStmt> getOraStmts(String text) {
		return getStmts(DBTypeEnum.oracle, text);
	}

	/**
	 * Splits at ';' outside quotes, comments and BEGIN…END blocks. A BEGIN followed by ';', WORK
	 * or TRANSACTION starts a transaction and opens no block; CASE…END nests; END IF, END LOOP,
	 * END WHILE and END REPEAT close nothing. On Oracle and DM a DECLARE or a CREATE of a
	 * procedure, function, trigger, package or type opens the block that its BEGIN then continues.
	 * Each statement's pos runs from its first character to its ';'.
	 */
	public static List<AbsStmt> getStmts(DBTypeEnum dbType, String text) {
		boolean ora = dbType == DBTypeEnum.oracle || dbType == DBTypeEnum.dm;
		List<Token> tokens = new ArrayList<>();
		for (Token t : SqlLexer.lex(text, dbType)) {
			if (t.kind != Kind.COMMENT) {
				tokens.add(t);
			}
		}
		List<Integer> breaks = new ArrayList<>();
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			breaks.add(i);
		}
		List<AbsStmt> stmts = new ArrayList<>();
		int start = -1;
		int depth = 0;
		boolean declared = false;
		for (int k = 0; k < tokens.size(); k++) {
			Token t = tokens.get(k);
			Token next = k + 1 < tokens.size() ? tokens.get(k + 1) : null;
			if (start < 0) {
				if (t.is(";")) {
					continue;
				}
				start = k;
				declared = ora && ORA_BLOCK.matcher(text).region(t.begin, text.length()).lookingAt() && !t.is("BEGIN");
				depth = declared ? 1 : 0;
			}
			if (t.kind == Kind.WORD && t.is("BEGIN")) {
				boolean transaction = next == null || next.is(";") || next.is("WORK") || next.is("TRANSACTION");
				if (!transaction && !declared) {
					depth++;
				}
				declared = false;
			} else if (t.kind == Kind.WORD && t.is("CASE")) {
				depth++;
			} else if (t.kind == Kind.WORD && t.is("END")) {
				if (next != null && next.kind == Kind.WORD
						&& (next.is("IF") || next.is("LOOP") || next.is("WHILE") || next.is("REPEAT"))) {
					continue;
				}
				if (next != null && next.is("CASE")) {
					k++;
				}
				depth = Math.max(0, depth - 1);
			} else if (t.is(";") && depth == 0) {
				stmts.add(newStmt(dbType, text, breaks, tokens, start, k));
				start = -1;
			}
		}
		if (start >= 0) {
			stmts.add(newStmt(dbType, text, breaks, tokens, start, tokens.size() - 1));
		}
		return stmts;
	}

	/**
	 * The statement of tokens first to last, typed by its first two tokens; breaks holds the
	 * offsets of the text's newlines.
	 */
	private static AbsStmt newStmt(DBTypeEnum dbType, String text, List<Integer> breaks, List<Token> tokens, int first, int last) {
		int begin = tokens.get(first).begin;
		int end = tokens.get(last).end;
		String second = first < last ? tokens.get(first + 1).text : "";
		String sql = text.substring(begin, end);
		AbsStmt stmt = SqlTreeBuilder.build(dbType, getType(dbType, tokens.get(first).text, second), sql);
		PosBean pos = new PosBean();
		pos.setBeginLine(lineOf(breaks, begin));
		pos.setBeginColumn(begin - text.lastIndexOf('\n', begin - 1));
		pos.setEndLine(lineOf(breaks, end - 1));
		pos.setEndColumn(end - 1 - text.lastIndexOf('\n', end - 2));
		stmt.setPos(pos);
		return stmt;
	}

	/**
	 * One more than the number of newlines before offset.
	 */
	private static int lineOf(List<Integer> breaks, int offset) {
		int i = Collections.binarySearch(breaks, offset);
		return (i < 0 ? -i - 1 : i) + 1;
	}

	/**
	 * The dialect's type for a statement's first word (second decides Oracle's INSERT ALL); a WITH
	 * query is a SELECT where the dialect has no WITH, and a statement opening with '(' is a SELECT
	 * (PostgreSQL: GROUP).
	 */
	static Enum<?> getType(DBTypeEnum dbType, String word, String second) {
		word = word.toUpperCase();
		second = second.toUpperCase();
		Enum<?>[] types;
		String[] synonyms = { "WITH=SELECT", "(=SELECT" };
		switch (dbType) {
		case oracle:
		case dm:
			types = OraStmtEnum.values();
			synonyms = new String[] { "WITH=SELECT", "(=SELECT", "DECLARE=BEGIN", "CALL=CALL_PROC",
					"EXEC=CALL_PROC", "EXECUTE=CALL_PROC" };
			if (word.equals("INSERT") && (second.equals("ALL") || second.equals("FIRST"))) {
				word = "INSERT_ALL";
			}
			break;
		case mysql:
		case mariadb:
			types = MysqlStmtEnum.values();
			synonyms = new String[] { "WITH=SELECT", "(=SELECT", "DESCRIBE=DESC" };
			break;
		case pgsql:
		case hhdb:
			types = PgStmtEnum.values();
			synonyms = new String[] { "(=GROUP", "DO=DO_FUN" };
			break;
		case sqlserver:
			types = SqlServerStmtType.values();
			synonyms = new String[] { "(=SELECT", "EXECUTE=EXEC" };
			break;
		case db2:
			types = Db2StmtType.values();
			synonyms = new String[] { "(=SELECT" };
			break;
		default:
			types = DbStmtEnum.values();
		}
		for (String synonym : synonyms) {
			if (word.equals(StringUtils.substringBefore(synonym, "="))) {
				word = StringUtils.substringAfter(synonym, "=");
			}
		}
		for (Enum<?> type : types) {
			if (type.name().equalsIgnoreCase(word)) {
				return type;
			}
		}
		return types[types.length - 1];
	}

	/**
	 * Cuts the statement at pos out of text.
	 */
	public static String getSql(String text, PosBean pos) {
		return text.substring(offsetOf(text, pos.getBeginLine(), pos.getBeginColumn()),
				offsetOf(text, pos.getEndLine(), pos.getEndColumn()) + 1);
	}

	private static int offsetOf(String text, int line, int column) {
		int offset = 0;
		for (int i = 1; i < line; i++) {
			offset = text.indexOf('\n', offset) + 1;
		}
		return offset + column - 1;
	}

	/**
	 * Drops the trailing ';', except where an Oracle or DM block ends with its END;.
	 */
	public static String trim(DBTypeEnum dbType, String sql) {
		sql = sql.trim();
		if ((dbType == DBTypeEnum.oracle || dbType == DBTypeEnum.dm) && ORA_BLOCK.matcher(sql).find()) {
			return sql;
		}
		return StringUtils.removeEnd(sql, ";").trim();
	}
}
