/*
 * Validates a parsed SELECT statement against the rules in a LimitBean: forbidden function names,
 * allowed schemas, forbidden views and column masking, reporting the first broken rule by throwing
 * Exception. getMaskTab first checks each WITH subquery recursively, then has getSqlTabFieldMap
 * walk the statement, its unions, subqueries and joins to map each referenced table to the simple
 * column names attributed to it. Each table is checked against the schema and view lists, and
 * hasMaskFeild looks for the first masked column read. If one is found, the query must be plain
 * and single-level, and the masked tables feed throwMaskFeildExcp to reject masked columns in its
 * other clauses. getVarExpFromExp flattens expressions into column references and calls back into
 * getMaskTab for IN subqueries, so the two recurse through each other.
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

public class MysqlSelCheckUtil {
	
	/**
	 * Returns null when limit is null or no masked column is read. Otherwise it returns the masked
	 * tables in scope as SCHEMA.table names with the schema upper-cased, including sets taken over
	 * from WITH aliases.
	 */
	public static Set<String> getMaskTab(OraSelStmt selStmt, LimitBean limit) throws Exception{
		
		if (limit == null) {
			return null;
		}
		
		
		// Maps each WITH alias to its subquery's result, where null means that subquery read no
		// masked column. The key being present is what later lets an unqualified alias pass the
		// schema check and take the WITH branch of the mask lookup.
		Map<String,Set<String>> withAsAliasMaskTabMap = new HashMap<String,Set<String>>();
		// 处理with as 关键词里面的语句
		if (selStmt.getWithAs() != null) {
			List<AbsSelStmt> selStmtList = selStmt.getWithAs().getSels();
			// Subqueries and names are paired by index, so getSels() and getNames() must line up
			// in length and order.
			for (int i = 0; i < selStmtList.size(); i++) {
				OraSelStmt sel = (OraSelStmt) selStmtList.get(i);
				// Each WITH subquery is checked with the same limit, so any rule it breaks throws
				// here before the outer statement is examined.
				Set<String> mts = getMaskTab(sel, limit);
				withAsAliasMaskTabMap.put(selStmt.getWithAs().getNames().get(i), mts);
				
			}
		}
		
		
		// Whitespace is removed from the printed SQL so that a call written as f (x) still matches
		// the f( pattern tested by contains.
		String trimedSql = selStmt.toString().replaceAll("\\s+", "");
		for (String funName : limit.getForbiddenFuns()) {
			if (contains(trimedSql, funName)) {
				throw new Exception("包含禁用函数名称" + funName);
			}
		}
		
		// Keys are table names as written minus any @link suffix, such as hr.emp or emp. Values
		// are the simple column names attributed to that table, and a value may be empty.
		Map<String,Set<String>> tabFieldMap = getSqlTabFieldMap(selStmt);
		
		
		// Holds the first masked column found. Once it is set, later tables still get the schema
		// and view checks but no further mask lookup.
		String maskFeild = null;
		// 递归检查表和字段是否在脱敏配置里
		for (Map.Entry<String,Set<String>> entry : tabFieldMap.entrySet()) {
			String sqlTabFullName = entry.getKey();
			// 检查使用的模式名和表名是否允许
			if(!getSchemaName(sqlTabFullName).equals("")) {
	
				boolean allow = false;
				for (String allowSchema : limit.getRigthsSchemas()) {
					if (allowSchema.equalsIgnoreCase(getSchemaName(sqlTabFullName))) {
						allow = true;
						break;
					}
				}
				if (!allow) {
					throw new Exception("禁止访问未指定脱敏策略的模式:" + getSchemaName(sqlTabFullName) );
				}
				
			} else {
				// An unqualified name passes only when a default schema is configured or the name
				// is a WITH alias. With no default schema, select * from emp is rejected.
				if (! (allowEmptySchema(limit) || withAsAliasMaskTabMap.keySet().contains(sqlTabFullName)) ) {
					throw new Exception("表[" + sqlTabFullName + "]访问不能忽略模式名");
				}
			}
			
			
			for (String viewName : limit.getForbiddenViews()) {
				// A dotted forbidden entry matches the full name case-insensitively. Otherwise the
				// entry is compared to the simple name without its quotes. For example, "V" matches
				// "hr.v", "v" and "\"v\"".
				if (viewName.indexOf('.') > 0 && viewName.equalsIgnoreCase(sqlTabFullName)) {
					throw new Exception("禁止访问被限制视图,表格,同义词:" + viewName);
				} else {
					String simpleName = checkRmQuote(toSimpleName(sqlTabFullName));
					if(viewName.equalsIgnoreCase(simpleName)) {
						throw new Exception("禁止访问被限制视图,表格,同义词:" + viewName);						
					}
				}
			}
			// Scans the masked schemas for this table until one yields a masked column. The break
			// at the bottom leaves only this inner loop.
			if (maskFeild == null) {
				for (Map.Entry<String,Map<String,Map<String,Object[]>>> maskEntry :
					limit.getSchemaTableColMaskSet().entrySet()) {
					
					String maskSchema = maskEntry.getKey();
					// 进行脱敏检查
					if (withAsAliasMaskTabMap.keySet().contains(sqlTabFullName)) {
						
						// For a WITH alias, this table's columns are tried against the masked
						// tables found inside the alias's subquery, so a masked column read
						// through the alias is still caught.
						if (withAsAliasMaskTabMap.get(sqlTabFullName) != null) {
							Set<String> withAsMaskTabSet = withAsAliasMaskTabMap.get(sqlTabFullName);
							for (String maskTab : withAsMaskTabSet) {
								maskFeild = hasMaskFeild(entry, maskTab, maskEntry, maskSchema);
								if (maskFeild != null) {
									break;
								}
							}
						}
					} else {
						// 允许省略模式名时使用默认模式名
						if (allowEmptySchema(limit)) {
							// With default schema HR, emp is looked up as HR.emp. A qualified name
							// is looked up as written.
							if (getSchemaName(sqlTabFullName).equals("")) {
								String allowedSchema = limit.getDefaultSchema();
								maskFeild = hasMaskFeild(entry, allowedSchema + "." + sqlTabFullName, maskEntry, maskSchema);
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
		// 没有脱敏表信息,where中in子查询仍要检查
		if (maskFeild == null) {
			// Even when nothing is masked, IN subqueries in WHERE are checked with the limit and
			// throw if they read a masked column. The returned column list is not needed.
			getVarExpFromExp(selStmt.getwExp(), limit);
			return null;
		}
		
		// From here on a masked column is read, so the query must stay simple: no unions, only
		// bare unaliased columns, and only plain table sources without joins.
		if (selStmt.getUnions().size() > 0) {
			throw new Exception("union中包含敏感字段:" + maskFeild);
		}
		
		
		AbsExp exp = null;
		for (SelItem item : selStmt.getItems()) {
			exp = item.getExp();
			// Any item other than a bare column is rejected, including function calls and
			// arithmetic.
			if (exp.getType() != OraExpEnum.VAR) {
				throw new Exception("敏感环境中查询字段不允许转义:" + exp.toString());
			}
			if (item.getaName() != null) {
				throw new Exception("敏感环境中查询字段不允许别名:" + item.getaName());
			}
		}
		
		
		// Collects the masked-scope tables that drive the clause checks below and form the return
		// value.
		Set<String> tabNames = new HashSet<String>();
		for (DataRef ref : selStmt.getDs()) {
			if (ref.getType() == DataRefEnum.SEL) {
				throw new Exception("敏感环境中不支持递归查询,其中敏感字段:" + maskFeild);
			}
			if (ref.getType() == DataRefEnum.STR) {
				if (ref.getJoins() != null && ref.getJoins().size() > 0) {
					throw new Exception("敏感环境中不支持join查询,其中敏感字段:" + maskFeild);
				}
				String sqlSchemaName = getSchemaName(ref.getRefObj() + "");
				String tableName = checkRmQuote(removeDbLinkFlag(ref.getRefObj() + "") );
				// A WITH alias contributes its subquery's masked tables instead of its own name,
				// or nothing when that set is null.
				if(withAsAliasMaskTabMap.keySet().contains(tableName)) {
					if (withAsAliasMaskTabMap.get(tableName) != null) {
						tabNames.addAll(withAsAliasMaskTabMap.get(tableName));
					}
					continue;
				}
				// An unqualified table takes the default schema, so emp with default hr gives
				// HR.emp. This branch is reached unqualified only when a default schema is
				// configured, because the earlier schema check throws otherwise.
				if (sqlSchemaName.equals("")) {
					tabNames.add(checkRmQuote(limit.getDefaultSchema().toUpperCase()) 
							+"." + tableName);
				} else {
					tabNames.add(checkRmQuote(sqlSchemaName.toUpperCase()) +"." 
							+ checkRmQuote(toSimpleName(ref.getRefObj() + "")));
				}
				
				continue;
			}
			// Once a masked column is read, any source type other than a plain name is refused.
			throw new Exception("不支持查询中包含敏感字段:" + maskFeild);
		}
		
		// 检查where条件
		throwMaskFeildExcp(tabNames, limit, selStmt.getwExp());
		
		// 检查having
		throwMaskFeildExcp(tabNames, limit, selStmt.gethExp());
		
		// 检查group by
		if (selStmt.getGroupExps() != null) {
			for (AbsExp e : selStmt.getGroupExps()) {
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}

		// 检查order by
		if (selStmt.getOrderBy() != null) {
			for (AbsExp e : selStmt.getOrderBy().getExps()) {
				throwMaskFeildExcp(tabNames, limit, e);
			}
		}

		// 检查connect by 与 start with
		if (selStmt.getConnBy() != null) {
			AbsExp e = selStmt.getConnBy().getcExp();
			throwMaskFeildExcp(tabNames, limit, e);
			e = selStmt.getConnBy().getsExp();
			throwMaskFeildExcp(tabNames, limit, e);
		}
		// A non-null result tells an enclosing IN check that this subquery reads a masked column.
		return tabNames;
	}
	/**
	 * Returns the upper-cased text before the first dot, so hr.emp.x gives HR. It returns an empty
	 * string when there is no dot or the dot is the first character.
	 */
	private static String getSchemaName(String sqlTabFullName) {
		String sqlSchemaName = "";
		if (sqlTabFullName.indexOf(".") > 0 ) {
			sqlSchemaName  = StringUtils.substringBefore(sqlTabFullName, ".");
		}
		return sqlSchemaName.toUpperCase();
	}
	/**
	 * Backticks are always dropped. Double quotes are dropped unless what remains mixes upper and
	 * lower case. "\"EMP_1\"" gives EMP_1 and "\"emp\"" gives emp, while "\"Emp\"" keeps its quotes.
	 */
	private static String checkRmQuote(String name) {
		name = StringUtils.remove(name, '`');
		String unquoted = StringUtils.remove(name, '"');
		if (unquoted.equals(unquoted.toUpperCase()) || unquoted.equals(unquoted.toLowerCase())) {
			return unquoted;
		}
		return name;
	}
	/**
	 * Rejects exp when any column it references, matched by simple name, is a masked field of one
	 * of tabNames. A null exp does nothing.
	 */
	private static void throwMaskFeildExcp(Set<String> tabNames, LimitBean limit, AbsExp exp) throws Exception {
		String defaultSchema = limit.getDefaultSchema();
		Map<String, Map<String, Map<String, Object[]>>> schemaMaskMap = limit.getSchemaTableColMaskSet();
		if (exp == null) {
			return;
		}
		// Any IN subquery inside exp is also checked against the limit here, and that check may
		// throw first.
		List<OraVarExp> varExps = getVarExpFromExp(exp, limit);
		for (String tab : tabNames) {
			String schema = getSchemaName(tab);
			tab = toSimpleName(tab);
			// Names without a schema fall back to a non-blank default schema. If there is none,
			// the table is skipped.
			if (!StringUtils.isBlank(defaultSchema) && schema.equals("")) {
				schema = defaultSchema;
			}
			if (schema.equals("")) {
				continue;
			}
			for (OraVarExp varexp : varExps) {
				// The qualifier is dropped, so each column is tested against every table in
				// tabNames, whichever table it is qualified with.
				String field =toSimpleName(varexp.getValue());
				for (String maskSchema : schemaMaskMap.keySet()) {
					if (maskSchema.equalsIgnoreCase(schema)) {
						Map<String,Map<String,Object[]>> tabMaskMap = schemaMaskMap.get(maskSchema);
						for (String maskTab : tabMaskMap.keySet()) {
							if (maskTab.equalsIgnoreCase(tab)) {
								Map<String,Object[]> fieldMaskMap = tabMaskMap.get(maskTab);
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

	/**
	 * Returns the first column in sqlEntry's set that is a masked field of sqlTabFullName under
	 * maskSchema, or null. Schema and table are compared ignoring case after checkRmQuote. Only
	 * the entry's column set is used, not its key, so callers can test one table's columns under
	 * another table's name.
	 */
	private static String hasMaskFeild(Entry<String, Set<String>> sqlEntry, String sqlTabFullName, Entry<String, Map<String, Map<String, Object[]>>> maskEntry,
			String maskSchema) {
		// 提取出模式名,表名：有模式名且跟脱敏信息中的模式一致，有表名且跟脱敏信息中的表名一致
		String sqlSchemaName = checkRmQuote(getSchemaName(sqlTabFullName));
		String sqlTabName = checkRmQuote(toSimpleName(sqlTabFullName));

		
		if (sqlSchemaName.equalsIgnoreCase(maskSchema)) {
			for (Entry<String, Map<String, Object[]>> tabEntry : maskEntry.getValue().entrySet()) {
				String maskTab = tabEntry.getKey();
				if (sqlSchemaName.equalsIgnoreCase(sqlSchemaName) 
						&& sqlTabName.equalsIgnoreCase(maskTab)) {
					for (Map.Entry<String, Object[]> fieldEntry : tabEntry.getValue().entrySet()) {
						String maskField = fieldEntry.getKey();
						for (String sqlField : sqlEntry.getValue()) {
							// A * column matches as soon as the table has any masked field, and it
							// is reported as *.
							if (sqlField.equals("*")) {
								return "*";
							}
							sqlField = checkRmQuote(sqlField);
							if (maskField.equalsIgnoreCase(sqlField)) {
								return sqlField;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * True only when a default schema is configured. That setting both allows unqualified table
	 * names and supplies their schema.
	 */
	private static boolean  allowEmptySchema(LimitBean limit) {
		
		if(StringUtils.isBlank(limit.getDefaultSchema())) {
			return false;
		}
		return true;
	}

	/**
	 * Whether exp calls the function name, plain or double-quoted: name( or "name"(.
	 */
	private static boolean contains(String exp, String name) {
		if (!StringUtils.containsIgnoreCase(exp, name + "(")
				&& !StringUtils.containsIgnoreCase(exp, "\"" + name + "\"(")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a fresh map and fills it from the whole statement tree. main also calls it directly
	 * to print the result.
	 */
	private static Map<String,Set<String>> getSqlTabFieldMap(OraSelStmt selStmt) throws Exception{
		Map<String,Set<String>> map  =new HashMap<String,Set<String>>();
		
		putNoRecursiveSubSel(map, selStmt);
		
		return map;
	}
	/**
	 * 处理select中的递归查询
	 * @param tabFieldMap
	 * @param selStmt
	 * @throws Exception 
	 */
	private static void putNoRecursiveSubSel(Map<String,Set<String>> tabFieldMap, OraSelStmt selStmt) throws Exception {

		
		// 处理union 
		List<AbsStmt> unions = selStmt.getUnions();
		// Union branches that are selects are folded into the same map, so their tables are
		// checked like the main query's.
		for (int i = 0; i < unions.size(); i++) {
			if (unions.get(i) instanceof AbsSelStmt) {
				OraSelStmt sel = (OraSelStmt) unions.get(i);
				putNoRecursiveSubSel(tabFieldMap, sel);
			}
		}
		
		// 处理字段引用
		List<DataRef> refs = selStmt.getDs();
		for (DataRef ref : refs) {
			if (ref.getType() == DataRefEnum.STR) {
				// The key keeps any schema prefix but drops an @link suffix, matching the key
				// putStrRef builds for the same ref. Each clause's columns are then offered to
				// this table, and putField keeps only the matching ones.
				String tabName = removeDbLinkFlag(ref.getRefObj().toString());
				String tabAlias = ref.getAlias();
				putStrRef(tabFieldMap, selStmt, ref);
				// 处理where 
				putAbsExp(tabFieldMap, selStmt.getwExp(), tabName, tabAlias);
				// 处理having
				putAbsExp(tabFieldMap, selStmt.gethExp(), tabName, tabAlias);
				// 处理group by
				if (selStmt.getGroupExps() != null) {
					for (AbsExp exp : selStmt.getGroupExps()) {
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				

				// 处理order by
				if (selStmt.getOrderBy() != null) {
					for (AbsExp exp : selStmt.getOrderBy().getExps()) {
						putAbsExp(tabFieldMap, exp, tabName, tabAlias);
					}
				}
				

				// 处理connect by 
				if (selStmt.getConnBy() != null) {
					AbsExp exp = selStmt.getConnBy().getcExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
					exp = selStmt.getConnBy().getsExp();
					putAbsExp(tabFieldMap, exp, tabName, ref.getAlias());
				}
				// 处理查询字段
				for (SelItem item : selStmt.getItems()) {
					putAbsExp(tabFieldMap, item.getExp(), tabName, ref.getAlias());
				}
				
			}
			// A subquery source is walked with its own clauses, so its columns are not attributed
			// to outer tables.
			if (ref.getType() == DataRefEnum.SEL) {
				OraSelStmt sel = (OraSelStmt) ref.getRefObj();
				putNoRecursiveSubSel(tabFieldMap, sel);
			}
		}
		
		return;
	}

	
	/*
	 * 处理名字引用
	 * */
	private static void putStrRef(Map<String, Set<String>> tabFieldMap, OraSelStmt selStmt,
			DataRef ref) throws Exception {
		// Builds the same key as putNoRecursiveSubSel, so entries from both places merge into one
		// set.
		String tabName = removeDbLinkFlag(ref.getRefObj().toString());
		String tabAlias = ref.getAlias();
		
		// Every table is registered. ON columns are attributed both to the driving table and to a
		// joined plain table, and each joined table also gets the query's columns. A joined source
		// that has its own joins is handled recursively.
		if (ref.getJoins() != null ) {
			// 登记表
			putField(tabFieldMap, null, tabName, tabAlias);
			// Each join's ON columns go to the driving table first. The joined source is then
			// handled according to its type.
			for (Join join : ref.getJoins()) {
				// 处理on 
				putAbsExp(tabFieldMap, join.getOnExp(), tabName, tabAlias);
				DataRef joinRef = join.getRef();
				if (joinRef.getType() == DataRefEnum.SEL) {
					OraSelStmt sel = (OraSelStmt) joinRef.getRefObj();
					putNoRecursiveSubSel(tabFieldMap, sel);
				}
				if (joinRef.getType() == DataRefEnum.STR) {
					String joinTabName = removeDbLinkFlag(joinRef.getRefObj().toString());
					String joinTabAlias = joinRef.getAlias();
					// 处理查询字段与where、having、group by、order by、connect by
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
					// A joined table with its own joins recurses with itself as the driving table,
					// which registers it and attributes its ON columns. Otherwise that work is
					// done here.
					if ( joinRef.getJoins() != null && joinRef.getJoins().size() != 0 ) {
						putStrRef(tabFieldMap, selStmt, joinRef);
					} else {
						
						// 登记表
						putField(tabFieldMap, null, joinTabName, joinTabAlias);
	
						// 处理on 
						putAbsExp(tabFieldMap, join.getOnExp(), joinTabName, joinTabAlias);
					}
				}
			}
		} else {
			// 处理*
			putField(tabFieldMap, null, tabName, tabAlias);
		}
		
	}
	
	

	
	/*
	 * 对所有表达式,如果是varExp，提取表名和字段的映射放入表格对应集合,自动去掉（）集合
	 * */
	private static void putAbsExp(Map<String, Set<String>> tabFieldMap, AbsExp exp, String tabName,
			String tabAlias) throws Exception {
		// A missing clause, such as an absent WHERE or HAVING, adds nothing.
		if (exp == null) {
			return;
		}
		
		// The limit is null here, so an IN subquery reached while collecting makes getMaskTab
		// return at once. getMaskTab checks subqueries with the limit afterwards: the WHERE's
		// always, the other clauses' once a masked field is read.
		for (OraVarExp varExp : getVarExpFromExp(exp,null)) {

			putField(tabFieldMap, varExp, tabName, tabAlias);
		}
		return;
	}
	
	
	/**
	 * Adds vExp's simple column name to tabName's set when the column belongs there. With a null
	 * vExp it only ensures tabName has a set. With alias t1, t1.id is added as id and t2.id is
	 * not, while a bare id is always added.
	 */
	private static void putField(Map<String,Set<String>> tabFieldMap, OraVarExp vExp, String tabName,
			String alias) {
		boolean doPut = false;
		// 没有字段时只登记表
		if (vExp == null) {
			doPut = true;
		} else if (alias != null) {
			// When an alias exists only the alias prefix counts, so hr.emp.id under alias e is not
			// attributed.
			if (StringUtils.startsWithIgnoreCase(vExp.getValue(), alias + ".")) {
				doPut = true;
			}
		} else if (StringUtils.startsWithIgnoreCase(vExp.getValue(), tabName + ".")) {
			doPut = true;
		}
		// Unqualified columns are attributed to every table they are offered to.
		if (vExp != null && vExp.getValue().indexOf('.')<0) {
			doPut = true;
		}
		if (doPut) {
			if (!tabFieldMap.containsKey(tabName)) {
				tabFieldMap.put(tabName, new HashSet<String>());
			}
			if (vExp != null) {
				String v = vExp.getValue();
				tabFieldMap.get(tabName).add(toSimpleName(v));
			}
		}
	}
	
	
	
	/*
	 * 从表达式中提取出所有的最小变量项,如果exp是递归，则也进行
	 * */
	private static List<OraVarExp> getVarExpFromExp(AbsExp exp, LimitBean limit) throws Exception{
		// Returns the column references found by walking the expression kinds handled below,
		// keeping duplicates. Kinds not listed add nothing, and a null exp gives an empty list.
		// With a non-null limit, IN subqueries are checked and may throw.
		if (exp == null) {
			return new ArrayList<OraVarExp>();
		}
		
		List<OraVarExp> varExps = new ArrayList<OraVarExp>();
		if (exp.getType() == OraExpEnum.VAR) {
			varExps.add((OraVarExp) exp);
		}
		
		if (exp.getType() == OraExpEnum.CMP) {
			OraCmpExp cmpExp = (OraCmpExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(cmpExp.getlExp(),limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(cmpExp.getrExp(),limit)) {
				varExps.add(varExp);
			}
		}
		
		if (exp.getType() == OraExpEnum.FUN) {
			OraFunExp funExp = (OraFunExp) exp;
			for (Argument argument : funExp.getArguments()) {
				for(OraVarExp varExp : getVarExpFromExp(argument.getExp(),limit)) {
					varExps.add(varExp);
				}
			}
		}
		
		if (exp.getType() == OraExpEnum.ANALYTIC_FUN) {
			OraAnalyticFunExp funExp = (OraAnalyticFunExp) exp;
			for (Argument argument : funExp.getArguments()) {
				for(OraVarExp varExp : getVarExpFromExp(argument.getExp(),limit)) {
					varExps.add(varExp);
				}
			}
		}
		
		if (exp.getType() == OraExpEnum.UNARY) {
			UnaryExp unaryExp = (UnaryExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(unaryExp.getExp(),limit)) {
				varExps.add(varExp);
			}
		}
		
		if (exp.getType() == OraExpEnum.CAL) {
			OraCalExp calExp = (OraCalExp) exp;
			for (AbsExp e : calExp.getSubExps()) {
				for (OraVarExp varExp : getVarExpFromExp(e,limit)) {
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
		
		if (exp.getType() == OraExpEnum.IN) {
			OraInExp inExp = (OraInExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(inExp.getExp(),limit)) {
				varExps.add(varExp);
			}
			if (inExp.getSingleExp() != null) {
				for (OraVarExp varExp : getVarExpFromExp(inExp.getSingleExp(),limit)) {
					varExps.add(varExp);
				}
			}
			if (inExp.getGroupListExp() != null) {// select * from person2 A WHERE A.id in (1,2);
				List<AbsExp> subExps = inExp.getGroupListExp().getSubExps();
				if (subExps != null && subExps.size() != 0) {			

					for (AbsExp absExp : subExps) {
						for (OraVarExp varExp : getVarExpFromExp(absExp,limit)) {
							varExps.add(varExp);
						}
					}
				}
				
			}
			// The subquery is not flattened into columns; it is checked as a whole statement
			// instead. A non-null result means it reads a masked column.
			if(inExp.getSelStmt() != null){
				OraSelStmt selStmt = (OraSelStmt)inExp.getSelStmt();
				Set<String> maskTabs = getMaskTab(selStmt,limit);
				if (maskTabs != null) {
					throw new Exception("子查询涉及敏感字段,表:" + maskTabs);
				}
			}
		}
		
		if (exp.getType() == OraExpEnum.TRIM) {
			TrimExp trimExp = (TrimExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(trimExp.getTrimExp(),limit)) {
				varExps.add(varExp);
			}
			for (OraVarExp varExp : getVarExpFromExp(trimExp.getFromExp(),limit)) {
				varExps.add(varExp);
			}
		}
		

		if (exp.getType() == OraExpEnum.EXTRACT) {
			ExtractExp extractExp = (ExtractExp) exp;
			for (OraVarExp varExp : getVarExpFromExp(extractExp.getExp(),limit)) {
				varExps.add(varExp);
			}
		}
	
		
		// The list is freshly built on each call, so callers may keep or discard it freely.
		return varExps;
	}
	/**
	 * Keeps the text after the last dot and before any @. For example, hr.emp@lnk gives emp and
	 * t1.* gives *.
	 */
	private static String toSimpleName(String name) {
		if (name.indexOf('.') > 0) {
			name = name.substring(name.lastIndexOf(".") + 1);
		}
		if (name.indexOf("@") != -1 ) {
			name = name.substring(0,name.indexOf("@"));
		}
		return removeDbLinkFlag(name);
	}
	
	/**
	 * Cuts at the first @ and keeps any schema, so hr.emp@lnk gives hr.emp.
	 */
	private static String removeDbLinkFlag(String name) {
		if (name.indexOf("@") != -1 ) {
			name = name.substring(0,name.indexOf("@"));
		}
		return name;
	}
	/**
	 * Parses a fixed two-table query and prints each collected table key followed by the column
	 * names attributed to it.
	 */
	public static void main(String[] args) throws Exception {
		String sql = "select t1.*,t2.* from test123.person t1 ,test234.person1 t2 where t1.id=t2.id ;";
        List<AbsStmt> stmts = ParserUtil.getOraStmts(sql);
        OraSelStmt sel = (OraSelStmt)stmts.get(0);
        Map<String,Set<String>> map = getSqlTabFieldMap(sel);
        for(Entry<String, Set<String>> entry:map.entrySet()){
            System.out.println("========================"+entry.getKey()+"========================");
            Set<String> varExps = entry.getValue();
            for(String exp : varExps){
            	System.out.println(exp);
            }
        }
	}
	
}
