/*
 * Checks a parsed Oracle SELECT against a LimitBean's access rules and, when the query reads
 * masked columns, returns the schema-qualified tables involved. getMaskTab drives the work: it
 * recurses into WITH subqueries, rejects forbidden function names, schemas and views, then uses
 * getSqlTabFieldMap to map each referenced table to the column names credited to it. If one of
 * those columns is masked, the query must be a plain column list over single tables, and its other
 * clauses are scanned by throwMaskFeildExcp; otherwise null is returned. getVarExpFromExp flattens
 * expressions into column references and, given a limit, re-enters getMaskTab for IN subqueries,
 * so the check reaches nested queries. Every rejection is an Exception with a message.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.sel.AbsSelStmt;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.ora.em.OraExpEnum;
import com.hh.frame.parser.ora.exp.ExtractExp;
import com.hh.frame.parser.ora.exp.OraAnalyticFunExp;
import com.hh.frame.parser.ora.exp.OraCalExp;
import com.hh.frame.parser.ora.exp.OraCmpExp;
import com.hh.frame.parser.ora.exp.OraFunExp;
import com.hh.frame.parser.ora.exp.OraInExp;
import com.hh.frame.parser.ora.exp.OraLikeExp;
import com.hh.frame.parser.ora.exp.OraVarExp;
import com.hh.frame.parser.ora.exp.TrimExp;
import com.hh.frame.parser.ora.exp.UnaryExp;
import com.hh.frame.parser.ora.stmt.OraSelStmt;
import com.hh.frame.sqlwin.LimitBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OraSelCheckUtil {

	/**
	 * 得许查询中涉及的表名 ，即各层子查询的表信息 跟权限中的表信息比较，如果没有则放过。 如果在子查询中发现有批定的敏感字段直接回错
	 *
	 * @throws Exception
	 */
	public static Set<String> getMaskTab(OraSelStmt selStmt, LimitBean limit) throws Exception {
		// A null limit means no restrictions; returning null here is also how getVarExpFromExp
		// skips subquery checks when it is called with a null limit.
		if (limit == null) {
			return null;
		}
		// SQL WITH AS的别名 得到敏感字段判断中进行比较.然后在下面的select组件重构 name.
		Map<String, Set<String>> withAsAliasMaskTabMap = new HashMap<String, Set<String>>();
		// Each WITH subquery is checked first, and its result (null when it reads no masked
		// column) is stored under the upper-cased WITH name. Later steps use these entries to
		// accept unqualified WITH names and to carry their masked tables into the outer query.
		if (selStmt.getWithAs() != null) {
			List<AbsSelStmt> selStmtList = selStmt.getWithAs().getSels();
			for (int i = 0; i < selStmtList.size(); i++) {
				OraSelStmt sel = (OraSelStmt) selStmtList.get(i);
				Set<String> mts = getMaskTab(sel, limit);
				withAsAliasMaskTabMap.put(selStmt.getWithAs().getNames().get(i).toUpperCase(), mts);
			}
		}
		// Whitespace is stripped so that a call written as "f (x)" still matches "f(" in contains.
		String trimedSql = selStmt.toString().replaceAll("\\s+", "");// 去掉空白字符,过虑非法函数.
		for (String funName : limit.getForbiddenFuns()) {
			if (contains(trimedSql, funName)) {
				throw new Exception("包含禁用函数名称" + funName);
			}
		}
		// Keys are upper-cased table names with any @link part cut off, possibly schema-qualified;
		// values are the simple column names credited to that table, including those from unions
		// and subqueries.
		Map<String, Set<String>> tabFieldMap = getSqlTabFieldMap(selStmt);
		String maskFeild = null;
		for (Entry<String, Set<String>> entry : tabFieldMap.entrySet()) {
			String sqlTabFullName = entry.getKey();
			// 检测 table是否跟权限要求是一致的,长全名或 与授权模式匹配,否则回错.
			if (!getSchemaName(sqlTabFullName).equals("")) {
				// A table written with a schema passes only if that schema is one of the rights
				// schemas, compared case-insensitively.
				boolean allow = false;
				for (String allowSchema : limit.getRigthsSchemas()) {
					if (allowSchema.equalsIgnoreCase(getSchemaName(sqlTabFullName))) {
						allow = true;
						break;
					}
				}
				if (!allow) {
					throw new Exception("禁止访问未指定脱敏策略的模式:" + getSchemaName(sqlTabFullName));
				}
			} else {
				// With a default schema set, an unqualified name passes this step unchecked;
				// without one, it must be a WITH name, or the query is rejected.
				if (allowEmptySchema(limit)) {// 检测是否缺损,缺损默认为所设的模式名.
					// 这里不能一概认为是空,因为取别名.有可能当成表. SELECT D.A FROM (SELECT A FROM T) D; 缺损定义模式名,则容错,但这里没有判断看有没没有别名的组件
				} else {
					if (!withAsAliasMaskTabMap.keySet().contains(sqlTabFullName.toUpperCase())) {// 有可能是别名只是要没有
						// 这里应加容错位,用于取表,这样用模式名.或走着走扫描, emp,party 这种是WITH AS容错
						throw new Exception("表[" + sqlTabFullName.toUpperCase() + "]访问不能忽略模式名");
					}
				}
			}
			// 检测表力度的控制
			for (String viewName : limit.getForbiddenViews()) {// 这应放在检验SQL前.优先级高.即.在查询数据库元数据前
				// A forbidden entry with a dot compares against the full table name; one without a
				// dot compares against the part after the last dot, so "EMP" blocks both "EMP" and
				// "HR.EMP".
				if (viewName.indexOf('.') > 0) {// 长全名定义的要比较
					if (viewName.equalsIgnoreCase(sqlTabFullName)) {
						throw new Exception("禁止访问被限制视图,表格,同义词:" + viewName);
					}
				} else {// 非长全名定义的,取最后一个点后面的判断
					String simpleName = checkRmQuote(toSimpleName(sqlTabFullName));
					if (viewName.equalsIgnoreCase(simpleName)) {
						throw new Exception("禁止访问被限制视图,表格,同义词:" + viewName);
					}
				}
			}
			// The view and schema checks still run for every table, but the masked-column search
			// stops after the first hit.
			if (maskFeild == null) {
				for (Entry<String, Map<String, Map<String, Object[]>>> maskEntry : limit.getSchemaTableColMaskSet()
						.entrySet()) {
					String maskSchema = maskEntry.getKey();
					// For a WITH name, each schema.table in its stored set is checked against this
					// table's collected columns, since the WITH query itself has no mask entries.
					if (withAsAliasMaskTabMap.keySet().contains(sqlTabFullName)) {// 有别名的取WITH AS 的别名进行判断是否有敏感字段.
						if (withAsAliasMaskTabMap.get(sqlTabFullName) != null) {
							Set<String> withAsMaskTabSet = withAsAliasMaskTabMap.get(sqlTabFullName);
							for (String maskTab : withAsMaskTabSet) {
								maskFeild = hasMaskFeild(entry, maskTab, maskEntry, maskSchema);
								// maskFeild是空的话,代表没有匹配上或匹全未知字段.建议跟未定义敏感字段的表一起.
								// 目前逻辑是如果有匹上字段,但是其它有些没有定义.回错.--很严格.确实有些会误报,出错
								if (maskFeild != null) {
									break;
								}
							}
						}
					} else {
						// Unqualified names are matched as defaultSchema.name, so with default
						// "HR" a reference to "EMP" is compared as "HR.EMP".
						if (allowEmptySchema(limit)) {
							if (getSchemaName(sqlTabFullName).equals("")) {
								String allowedSchema = limit.getDefaultSchema();
								maskFeild = hasMaskFeild(entry, allowedSchema + "." + sqlTabFullName, maskEntry,
										maskSchema);
							} else {
								maskFeild = hasMaskFeild(entry, sqlTabFullName, maskEntry, maskSchema);
							}
						} else {
							maskFeild = hasMaskFeild(entry, sqlTabFullName, maskEntry, maskSchema);
						}
					}
					if (maskFeild != null) {
						break;
					}
				}
			}
		}
		// No masked column is read: the WHERE clause is still walked with the limit so that any IN
		// subquery gets the full check.
		if (maskFeild == null) {
			getVarExpFromExp(selStmt.getwExp(), limit);// where中in子查询仍要检查
			return null;
		}
		// From here the query reads a masked column, and each structural rule below rejects by
		// throwing.
		if (selStmt.getUnions().size() > 0) {// 有union 的,union与union字段需要有批了敏感字段,所以会求值.union后

			throw new Exception("union中包含敏感字段:" + maskFeild);
		}
		// Only bare column references without aliases are allowed, so each result column still
		// carries the name it is masked by.
		AbsExp exp = null;// 查询字段不能有表达式
		for (SelItem item : selStmt.getItems()) {
			exp = item.getExp();
			if (exp.getType() != OraExpEnum.VAR) {
				throw new Exception("敏感环境中查询字段不允许转义:" + exp.toString());
			}
			if (item.getaName() != null) {
				throw new Exception("敏感环境中查询字段不允许别名:" + item.getaName());
			}
		}
		// Collects "SCHEMA.TABLE" names for the caller. A WITH name adds the tables stored for it,
		// an unqualified name takes the default schema, and a qualified name keeps its own.
		Set<String> tabNames = new HashSet<>();
		for (DataRef ref : selStmt.getDs()) {
			if (ref.getType() == DataRefEnum.SEL) {
				throw new Exception("敏感环境中不支持递归查询,其中敏感字段:" + maskFeild);
			}
			if (ref.getType() == DataRefEnum.STR) {
				if (ref.getJoins() != null && ref.getJoins().size() > 0) {
					throw new Exception("敏感环境中不支持join查询,其中敏感字段:" + maskFeild);
				}
				// getSchemaName runs on the raw text, while tableName has quotes handled and the
				// link part cut off; both are upper-cased.
				String sqlSchemaName = getSchemaName(ref.getRefObj() + "");// 取模式名
				String tableName = checkRmQuote(removeDbLinkFlag(ref.getRefObj() + ""));
				if (withAsAliasMaskTabMap.keySet().contains(tableName.toUpperCase())) {// 放别名进去,一个点也是别名.都会进来判断的.,这里为什么加容错.!!
					if (withAsAliasMaskTabMap.get(tableName.toUpperCase()) != null) {
						tabNames.addAll(withAsAliasMaskTabMap.get(tableName.toUpperCase()));
					}
				} else {
					if (sqlSchemaName.equals("")) {
						tabNames.add(checkRmQuote(limit.getDefaultSchema().toUpperCase()) + "." + tableName);
					} else {
						tabNames.add(checkRmQuote(sqlSchemaName) + "." + checkRmQuote(toSimpleName(ref.getRefObj() + "")));
					}
				}
			} else {// 其他方式的也得限制
				throw new Exception("不支持查询中包含敏感字段:" + maskFeild);
			}
		}
		// Every other clause is scanned for masked columns of the collected tables. Any hit
		// throws, so a masked column may appear only in the select list.
		throwMaskFeildExcp(tabNames, limit, selStmt.getwExp());
		throwMaskFeildExcp(tabNames, limit, selStmt.gethExp());
		if (selStmt.getGroupExps() != null) {
			for (AbsExp e : selStmt.getGroupExps()) {
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}

		if (selStmt.getOrderBy() != null) {
			for (AbsExp e : selStmt.getOrderBy().getExps()) {
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}
		if (selStmt.getConnBy() != null) {
			AbsExp e = selStmt.getConnBy().getcExp();
			throwMaskFeildExcp(tabNames, limit, e);
			e = selStmt.getConnBy().getsExp();
			throwMaskFeildExcp(tabNames, limit, e);
		}
		// A non-null set tells the caller which tables to mask; inside getVarExpFromExp it makes
		// an IN subquery fail.
		return tabNames;
	}

	/**
	 * Takes the text before the first dot, upper-cased: "hr.emp" gives "HR", "a.b.c" gives "A". A
	 * name without a dot, or starting with one, gives "".
	 */
	private static String getSchemaName(String sqlTabFullName) {
		String sqlSchemaName = "";
		if (sqlTabFullName.indexOf(".") > 0) {
			sqlSchemaName = StringUtils.substringBefore(sqlTabFullName, ".");
		}
		return sqlSchemaName.toUpperCase();
	}

	/**
	 * 去外双引号
	 *
	 * @param name
	 * @return
	 */
	private static String checkRmQuote(String name) {
		// All double quotes are dropped, but the stripped form is kept only when it is already
		// upper case: "\"EMP\"" gives EMP, while "\"Emp\"" gives "\"EMP\"" with its quotes.
		String unquoted = StringUtils.remove(name, '"');
		if (unquoted.equals(unquoted.toUpperCase())) {
			return unquoted;
		}
		return name.toUpperCase();
	}

	/**
	 * 进入大 WHERE,GROUP ,ORDER BY .要验证敏感字段
	 *
	 * @param tabNames
	 *            表逻辑名,别名,其已经限制了不能在GROUK ,with, ORDER BY 使用不允许的表及敏感字段
	 * @param limit
	 * @param exp
	 * @throws Exception
	 *             过header 和 join on 已过滤 ,与表的对应已在到STR调用过了.
	 */
	private static void throwMaskFeildExcp(Set<String> tabNames, LimitBean limit, AbsExp exp) throws Exception {
		// The limit is read before the null check on exp, so a null limit is not accepted here
		// even for a null expression.
		String defaultSchema = limit.getDefaultSchema();
		Map<String, Map<String, Map<String, Object[]>>> schemaMaskMap = limit.getSchemaTableColMaskSet();// 得到要拦截的敏感字段.
		if (exp == null) {
			return;
		}
		// Passing the limit also runs the full check on any IN subquery inside exp.
		List<OraVarExp> varExps = getVarExpFromExp(exp, limit);// 取变理成视
		// A column is matched only by its simple name, so a masked column name from any of the
		// tables counts, whichever table prefix the reference uses.
		for (String tab : tabNames) {
			String schema = getSchemaName(tab);
			tab = toSimpleName(tab);// 取表面
			// An unqualified table name takes the default schema; with no default its schema stays
			// "" and it is skipped.
			if (!StringUtils.isBlank(defaultSchema) && schema.equals("")) {// 缺赖模式.走PICK.是一个list
				schema = defaultSchema;// 缺省值拼装
			}
			if (!schema.equals("")) {// 取出拦截字段,匹配取出的字段.
				for (OraVarExp varexp : varExps) {
					String field = toSimpleName(varexp.getValue());
					for (String maskSchema : schemaMaskMap.keySet()) {
						if (maskSchema.equalsIgnoreCase(schema)) {
							Map<String, Map<String, Object[]>> tabMaskMap = schemaMaskMap.get(maskSchema);
							for (String maskTab : tabMaskMap.keySet()) {
								if (maskTab.equalsIgnoreCase(tab)) {
									Map<String, Object[]> fieldMaskMap = tabMaskMap.get(maskTab);// tab的表的敏感字段map
									for (String maskField : fieldMaskMap.keySet()) {
										if (maskField.equalsIgnoreCase(checkRmQuote(field))) {
											throw new Exception("表达式涉及敏感字段:" + maskField);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 *
	 * @param sqlEntry
	 * @param sqlTabFullName
	 * @param maskEntry
	 * @param maskSchema
	 * @return 有可能返回null 表示未匹能上,要检测仁和未定义敏感字段的表,逻辑是循环判断所有权限的敏感字段是否全与表字段相符合
	 */
	private static String hasMaskFeild(Entry<String, Set<String>> sqlEntry, String sqlTabFullName,
			Entry<String, Map<String, Map<String, Object[]>>> maskEntry, String maskSchema) {
		// Schema and table are compared upper-cased after quote handling, against mask keys
		// compared case-insensitively.
		String sqlSchemaName = checkRmQuote(getSchemaName(sqlTabFullName));// 再次取几名与敏感字段权限比较
		String sqlTabName = checkRmQuote(toSimpleName(sqlTabFullName));// 取点后面的表名并把大写字母取出来
		if (sqlSchemaName.equalsIgnoreCase(maskSchema)) {// 长模式同库名相同
			for (Entry<String, Map<String, Object[]>> tabEntry : maskEntry.getValue().entrySet()) {// masktable 遍历要求表
				String maskTab = tabEntry.getKey();
				if (sqlSchemaName.equalsIgnoreCase(sqlSchemaName) && sqlTabName.equalsIgnoreCase(maskTab)) {// 要求表字段循环
					for (Entry<String, Object[]> fieldEntry : tabEntry.getValue().entrySet()) {
						String maskField = fieldEntry.getKey();// 取字段
						for (String sqlField : sqlEntry.getValue()) {// 遍历查询字段
							// "*" is reported at once, before any name comparison, whenever the
							// table has at least one masked field.
							if (sqlField.equals("*")) {
								return "*";
							}
							sqlField = checkRmQuote(sqlField);// 是双引号去掉.
							if (maskField.equalsIgnoreCase(sqlField)) {// 找到对应不能比较的表字段
								return sqlField;
							}
						}
					}
				}
			}
		}
		// null means this mask schema has no entry for the table, or none of its masked fields is
		// among the collected columns.
		return null;
	}

	/**
	 * A non-blank default schema is what lets unqualified table names through.
	 */
	private static boolean allowEmptySchema(LimitBean limit) {
		if (StringUtils.isBlank(limit.getDefaultSchema())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 这里有可能出错,例如SELECT NAME,NAME1 会把NAME1当成NAME.
	 *
	 * @param exp
	 * @param name 函数名,查找 name( 与 "name"(
	 * @return
	 */
	private static boolean contains(String exp, String name) {
		// Matches either the bare or the double-quoted function name directly followed by "(",
		// ignoring case.
		if (StringUtils.containsIgnoreCase(exp, name + "(") || StringUtils.containsIgnoreCase(exp, "\"" + name + "\"(")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 必须是不含子查询的.
	 *
	 * @param selStmt
	 * @return
	 * @throws Exception
	 */
	private static Map<String, Set<String>> getSqlTabFieldMap(OraSelStmt selStmt) throws Exception {
		// A fresh map per call, filled by putNoRecursiveSubSel walking the statement.
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		putNoRecursiveSubSel(map, selStmt);
		return map;
	}

	/**
	 * Union members and FROM subqueries are walked recursively into the same map, so a table read
	 * at any level collects columns from all of them.
	 */
	private static void putNoRecursiveSubSel(Map<String, Set<String>> tabFieldMap, OraSelStmt selStmt) throws Exception {
		// 否则遍历所以中的变理
		List<AbsStmt> unions = selStmt.getUnions();
		for (int i = 0; i < unions.size(); i++) {
			if (unions.get(i) instanceof AbsSelStmt) {
				OraSelStmt sel = (OraSelStmt) unions.get(i);
				putNoRecursiveSubSel(tabFieldMap, sel);
			}
		}
		// Every clause of this SELECT is credited to each plain table reference; putField then
		// keeps only references qualified by that table's alias or name, and unqualified ones.
		List<DataRef> refs = selStmt.getDs();
		for (DataRef ref : refs) {
			if (ref.getType() == DataRefEnum.STR) {
				// "hr.emp@lnk" becomes "HR.EMP", the map key for this table.
				String tabName = removeDbLinkFlag(ref.getRefObj().toString());// 去掉@
				String tabAlias = ref.getAlias();
				putStrRef(tabFieldMap, selStmt, ref);
				putAbsExp(tabFieldMap, selStmt.getwExp(), tabName, tabAlias);
				putAbsExp(tabFieldMap, selStmt.gethExp(), tabName, tabAlias);
				if (selStmt.getGroupExps() != null) {
					for (AbsExp exp : selStmt.getGroupExps()) {
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				if (selStmt.getOrderBy() != null) {
					for (AbsExp exp : selStmt.getOrderBy().getExps()) {
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				if (selStmt.getConnBy() != null) {
					AbsExp exp = selStmt.getConnBy().getcExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
					exp = selStmt.getConnBy().getsExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
				}
				for (SelItem item : selStmt.getItems()) {
					putAbsExp(tabFieldMap, item.getExp(), tabName, ref.getAlias());
				}
			}
			// A FROM subquery adds no entry of its own; only the tables inside it are recorded.
			if (ref.getType() == DataRefEnum.SEL) {
				OraSelStmt sel = (OraSelStmt) ref.getRefObj();
				putNoRecursiveSubSel(tabFieldMap, sel);
			}
		}
	}

	/**
	 * 遍历处理表的NAME
	 *
	 * @param tabFieldMap
	 * @param selStmt
	 * @param ref
	 * @throws Exception
	 */
	private static void putStrRef(Map<String, Set<String>> tabFieldMap, OraSelStmt selStmt, DataRef ref)
			throws Exception {
		String tabName = removeDbLinkFlag(ref.getRefObj().toString());// 去掉@
		String tabAlias = ref.getAlias();
		// With joins, the base table gets its ON expression, and each joined plain table gets
		// every clause of the SELECT so that its own columns are found too.
		if (ref.getJoins() != null) {
			putField(tabFieldMap, null, tabName, tabAlias);// 登记表
			for (Join join : ref.getJoins()) {
				putAbsExp(tabFieldMap, join.getOnExp(), tabName, tabAlias);
				DataRef joinRef = join.getRef();
				// A joined subquery is walked like a FROM subquery.
				if (joinRef.getType() == DataRefEnum.SEL) {// 有子查询递归
					OraSelStmt sel = (OraSelStmt) joinRef.getRefObj();
					putNoRecursiveSubSel(tabFieldMap, sel);
				}
				if (joinRef.getType() == DataRefEnum.STR) {
					String joinTabName = removeDbLinkFlag(joinRef.getRefObj().toString());
					String joinTabAlias = joinRef.getAlias();
					// 被join的表也取查询字段与where、having、group by、order by、connect by
					for (SelItem item : selStmt.getItems()) {
						putAbsExp(tabFieldMap, item.getExp(), joinTabName, joinTabAlias);
					}
					putAbsExp(tabFieldMap, selStmt.getwExp(), joinTabName, joinTabAlias);
					putAbsExp(tabFieldMap, selStmt.gethExp(), joinTabName, joinTabAlias);
					if (selStmt.getGroupExps() != null) {
						for (AbsExp exp : selStmt.getGroupExps()) {
							putAbsExp(tabFieldMap, exp, joinTabName, joinTabAlias);
						}
					}
					if (selStmt.getOrderBy() != null) {
						for (AbsExp exp : selStmt.getOrderBy().getExps()) {
							putAbsExp(tabFieldMap, exp, joinTabName, joinTabAlias);
						}
					}
					if (selStmt.getConnBy() != null) {
						putAbsExp(tabFieldMap, selStmt.getConnBy().getcExp(), joinTabName, joinTabAlias);
						putAbsExp(tabFieldMap, selStmt.getConnBy().getsExp(), joinTabName, joinTabAlias);
					}
					// A joined table that has joins of its own is handled by recursion, which
					// registers it and walks its ON conditions itself.
					if (joinRef.getJoins() == null || joinRef.getJoins().size() == 0) {
						putField(tabFieldMap, null, joinTabName, joinTabAlias);// 登记表
						putAbsExp(tabFieldMap, join.getOnExp(), joinTabName, joinTabAlias);
					} else {
						putStrRef(tabFieldMap, selStmt, joinRef);// 递归..遍历有别名,ON 的表
					}
				}
			}
		} else {
			// A table with no joins is only registered here; its columns are added by the caller.
			putField(tabFieldMap, null, tabName, tabAlias);
		}
	}

	/**
	 * 提取表达式,并put
	 *
	 * @param tabFieldMap
	 * @param exp
	 * @param tabName
	 * @param tabAlias
	 * @throws Exception
	 */
	private static void putAbsExp(Map<String, Set<String>> tabFieldMap, AbsExp exp, String tabName, String tabAlias)
			throws Exception {
		if (exp == null) {
			return;
		}
		// A null limit makes getVarExpFromExp skip IN subquery checks, so this pass only gathers
		// names.
		for (OraVarExp varExp : getVarExpFromExp(exp, null)) {
			putField(tabFieldMap, varExp, tabName, tabAlias);
		}
	}

	/**
	 * Decides whether column vExp belongs to table tabName and, if so, adds its simple name. A
	 * null vExp just makes sure the table has an entry, possibly empty.
	 */
	private static void putField(Map<String, Set<String>> tabFieldMap, OraVarExp vExp, String tabName, String alias) {
		boolean doPut = false;
		if (vExp == null) {// 无字段时只登记表名
			doPut = true;
		} else if (alias != null) {// 有小写和大写的.这里应也要判断有模式名归属问题,不只是别名,但这漏洞应该利用的人不知道自已的模式名..,以后再改,这样别名判断不严紧.
			// When the table has an alias, only alias-prefixed references count: with alias E,
			// "e.sal" matches but "HR.EMP.SAL" does not.
			if (StringUtils.startsWithIgnoreCase(vExp.getValue(), alias + ".")) {
				doPut = true;
			}
		} else {
			if (StringUtils.startsWithIgnoreCase(vExp.getValue(), tabName + ".")) {
				doPut = true;
			}
		}
		// An unqualified column cannot be tied to one table, so it is credited to every table it
		// is offered for.
		if (vExp != null && vExp.getValue().indexOf('.') < 0) {
			doPut = true;
		}
		if (doPut) {// TODO:HERE,没有做在OTHER SCHEME 同样的名字我就不管.,等REDIS等嵌套,,简化
			// The key is created lazily, so a table with no matching columns still appears once it
			// has been registered.
			if (!tabFieldMap.containsKey(tabName)) {
				tabFieldMap.put(tabName, new HashSet<>());
			}
			if (vExp != null) {
				String v = vExp.getValue();
				// Stored upper-cased after the last dot: "e.sal" is stored as "SAL".
				tabFieldMap.get(tabName).add(toSimpleName(v));
			}
		}

	}

	/**
	 * 取出表式中的每个项式,单一值放进去,join,and ,or中套的组放进去.
	 *
	 * @param exp
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	private static List<OraVarExp> getVarExpFromExp(AbsExp exp, LimitBean limit) throws Exception {
		// A null sub-expression gives an empty list, so callers can pass optional parts such as a
		// LIKE escape.
		if (exp == null) {
			return new ArrayList<OraVarExp>();
		}
		List<OraVarExp> varExps = new ArrayList<OraVarExp>();
		// Each branch tests its own type and the results are merged. Types not listed here add no
		// columns.
		if (exp.getType() == OraExpEnum.VAR) {// 变量也要判断 是否敏感字段及星号???
			varExps.add((OraVarExp) exp);
		}
		if (exp.getType() == OraExpEnum.CMP) {// 中间表达式
			OraCmpExp cmpExp = (OraCmpExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(cmpExp.getlExp(), limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(cmpExp.getrExp(), limit)) {
				varExps.add(varExp);
			}
		}
		if (exp.getType() == OraExpEnum.FUN) {// 函数中的是字段的得判断.
			OraFunExp funExp = (OraFunExp) exp;
			for (Argument argument : funExp.getArguments()) {
				for (OraVarExp varExp : getVarExpFromExp(argument.getExp(), limit)) {
					varExps.add(varExp);
				}
			}
		}
		// Only the function arguments are walked here.
		if (exp.getType() == OraExpEnum.ANALYTIC_FUN) {// OVER在函数里直接拦截.
			OraAnalyticFunExp funExp = (OraAnalyticFunExp) exp;
			for (Argument argument : funExp.getArguments()) {
				for (OraVarExp varExp : getVarExpFromExp(argument.getExp(), limit)) {
					varExps.add(varExp);
				}
			}
		}

		if (exp.getType() == OraExpEnum.UNARY) {// 一文运算为了编被同中式与单一值区分,升序降序
			UnaryExp unaryExp = (UnaryExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(unaryExp.getExp(), limit)) {
				varExps.add(varExp);
			}
		}
		if (exp.getType() == OraExpEnum.CAL) {// 也是AND OR ,的第一遍
			OraCalExp calExp = (OraCalExp) exp;
			for (AbsExp e : calExp.getSubExps()) {
				for (OraVarExp varExp : getVarExpFromExp(e, limit)) {
					varExps.add(varExp);
				}
			}
		}

		if (exp.getType() == OraExpEnum.LIKE) {
			OraLikeExp likeExp = (OraLikeExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(likeExp.getExp(), limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(likeExp.getlExp(), limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(likeExp.getEscape(), limit)) {
				varExps.add(varExp);
			}
		}
		// The tested value, a single value and a column tuple are all walked for column names; the
		// values of the IN list itself are not collected.
		if (exp.getType() == OraExpEnum.IN) {
			OraInExp inExp = (OraInExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(inExp.getExp(), limit)) {
				varExps.add(varExp);
			}
			// 加个SINGLE EXP为了 show out of database.
			if (inExp.getSingleExp() != null) {
				for (OraVarExp varExp : getVarExpFromExp(inExp.getSingleExp(), limit)) {
					varExps.add(varExp);
				}
			}
			if (inExp.getGroupListExp() != null) {
				List<AbsExp> subExps = inExp.getGroupListExp().getSubExps();
				if (subExps != null && subExps.size() != 0) {// 当 (name,name) not in ('123','123')
					for (AbsExp absExp : subExps) {
						for (OraVarExp varExp : getVarExpFromExp(absExp, limit)) {
							varExps.add(varExp);
						}
					}
				}

			}
			// Runs the full check on the subquery whenever a limit is given; reading any masked
			// column there rejects the outer query.
			if (inExp.getSelStmt() != null) {
				OraSelStmt selStmt = (OraSelStmt) inExp.getSelStmt();
				Set<String> maskTabs = getMaskTab(selStmt, limit);
				if (maskTabs != null) {
					throw new Exception("子查询涉及敏感字段,表:" + maskTabs);
				}
			}
		}
		// Both the trim character expression and the source expression can hold columns.
		if (exp.getType() == OraExpEnum.TRIM) {
			TrimExp trimExp = (TrimExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(trimExp.getTrimExp(), limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(trimExp.getFromExp(), limit)) {
				varExps.add(varExp);
			}
		}
		if (exp.getType() == OraExpEnum.EXTRACT) {
			ExtractExp extractExp = (ExtractExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(extractExp.getExp(), limit)) {
				varExps.add(varExp);
			}
		}
		// The list can hold the same column more than once if it appears several times.
		return varExps;
	}

	/**
	 * 对于全.的变短名,短名不处理,因为SCHEMA ?
	 *
	 * @param name
	 * @return
	 */
	private static String toSimpleName(String name) {
		// The result is upper-cased, keeps the text after the last dot, and loses any @link part:
		// "hr.emp@lnk" gives "EMP".
		name = name.toUpperCase();
		if (name.indexOf('.') > 0) {
			name = name.substring(name.lastIndexOf(".") + 1);
		}
		return removeDbLinkFlag(name);
	}

	/**
	 * Cuts at the first '@' and upper-cases: "emp@lnk" gives "EMP".
	 */
	private static String removeDbLinkFlag(String name) {
		if (name.indexOf("@") != -1) {
			name = name.substring(0, name.indexOf("@"));
		}
		return name.toUpperCase();
	}

	/**
	 * Parses a comma join of two schema-qualified tables and prints the collected table-to-column
	 * map, so the attribution rules can be inspected by hand. With aliases t1 and t2, ID from the
	 * WHERE comparison is listed under both TEST123.PERSON and TEST234.PERSON1.
	 */
	public static void main(String[] args) throws Exception {
		String sql = "select t1.*,t2.* from test123.person t1 ,test234.person1 t2 where t1.id=t2.id ;";
		List<AbsStmt> stmts = ParserUtil.getOraStmts(sql);
		OraSelStmt sel = (OraSelStmt) stmts.get(0);
		Map<String, Set<String>> map = getSqlTabFieldMap(sel);
		for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
			System.out.println("========================" + entry.getKey() + "========================");
			Set<String> varExps = entry.getValue();
			for (String exp : varExps) {
				System.out.println(exp);
			}
		}
	}

}
