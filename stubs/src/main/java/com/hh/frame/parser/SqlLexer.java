/* Stand-in for the absent framework's SQL parser: cuts SQL text into words, quoted parts, comments and single characters. */
package com.hh.frame.parser;

import com.hh.frame.common.base.DBTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlLexer {
	public enum Kind {
		WORD, QUOTE, COMMENT, CHAR
	}

	public static class Token {
		public final Kind kind;
		public final int begin;
		public final int end;
		public final String text;

		Token(Kind kind, int begin, int end, String text) {
			this.kind = kind;
			this.begin = begin;
			this.end = end;
			this.text = text;
		}

		public boolean is(String s) {
			return text.equalsIgnoreCase(s);
		}
	}

	private static final Pattern DOLLAR = Pattern.compile("\\$[A-Za-z_]*\\$");

	/**
	 * Quotes are '...', "..." and `...` (a doubled quote stays inside; MySQL also escapes with a
	 * backslash) and, on PostgreSQL and hhdb, $tag$...$tag$. Comments are -- lines and slash-star blocks, and #
	 * on MySQL.
	 */
	public static List<Token> lex(String s, DBTypeEnum dbType) {
		boolean pg = dbType == DBTypeEnum.pgsql || dbType == DBTypeEnum.hhdb;
		boolean my = dbType == DBTypeEnum.mysql || dbType == DBTypeEnum.mariadb;
		List<Token> list = new ArrayList<>();
		int n = s.length();
		int i = 0;
		Matcher m = DOLLAR.matcher(s);
		while (i < n) {
			char c = s.charAt(i);
			int j = i + 1;
			Kind kind = Kind.CHAR;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '-' && s.startsWith("-", j) || my && c == '#') {
				j = endOf(s, "\n", j);
				kind = Kind.COMMENT;
			} else if (c == '/' && s.startsWith("*", j)) {
				j = endOf(s, "*/", j + 1);
				kind = Kind.COMMENT;
			} else if (c == '\'' || c == '"' || c == '`') {
				j = quoteEnd(s, c, j, my);
				kind = Kind.QUOTE;
			} else if (pg && c == '$' && m.region(i, n).lookingAt()) {
				j = endOf(s, m.group(), m.end());
				kind = Kind.QUOTE;
			} else if (isWordChar(c, my)) {
				while (j < n && isWordChar(s.charAt(j), my)) {
					j++;
				}
				kind = Kind.WORD;
			}
			list.add(new Token(kind, i, j, s.substring(i, j)));
			i = j;
		}
		return list;
	}

	private static boolean isWordChar(char c, boolean my) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' && !my;
	}

	/**
	 * The index after the first end found from i, or the text's length.
	 */
	private static int endOf(String s, String end, int i) {
		int k = s.indexOf(end, i);
		return k < 0 ? s.length() : k + end.length();
	}

	private static int quoteEnd(String s, char q, int i, boolean my) {
		while (i < s.length()) {
			char c = s.charAt(i);
			if (my && c == '\\') {
				i += 2;
			} else if (c == q && i + 1 < s.length() && s.charAt(i + 1) == q) {
				i += 2;
			} else if (c == q) {
				return i + 1;
			} else {
				i++;
			}
		}
		return s.length();
	}
}
