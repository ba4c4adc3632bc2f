/* Stand-in for the absent framework's SQL parser: builds the syntax trees that the checks read, handing the parsing on to JSqlParser. */
package com.hh.frame.parser;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.parser.base.cmmn.Argument;
import com.hh.frame.parser.base.exp.AbsBetweenExp;
import com.hh.frame.parser.base.exp.AbsExistExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsSelExp;
import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.SelItem;
import com.hh.frame.parser.base.stmt.AbsInsertStmt;
import com.hh.frame.parser.base.stmt.AbsUpdateStmt;
import com.hh.frame.parser.db_stmt.em.DbStmtEnum;
import com.hh.frame.parser.db_stmt.stmt.sel.DbSelStmt;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.TrimFunction;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

import org.apache.commons.lang3.StringUtils;

public class SqlTreeBuilder {
	/** The dialect's SELECT type; DbStmtEnum.select builds DbSelStmt nodes. */
	private Enum<?> selType;

	public SqlTreeBuilder(Enum<?> selType) {
		this.selType = selType;
	}

	/**
	 * The tree of an INSERT, an UPDATE, or a select of Oracle, DM or the generic dialect; any other
	 * statement, or text that JSqlParser cannot read, stays a plain statement of its type.
	 */
	static AbsStmt build(DBTypeEnum dbType, Enum<?> type, String sql) {
		String name = type.name().toUpperCase();
		boolean selTree = dbType == DBTypeEnum.oracle || dbType == DBTypeEnum.dm || type instanceof DbStmtEnum;
		if (name.equals("INSERT") || name.equals("UPDATE") || name.equals("SELECT") && selTree) {
			try {
				Statement st = parse(sql);
				SqlTreeBuilder builder = new SqlTreeBuilder(ParserUtil.getType(dbType, "SELECT", ""));
				if (st instanceof Select && name.equals("SELECT")) {
					return builder.sel((Select) st);
				} else if (st instanceof Insert) {
					return builder.insert(type, (Insert) st);
				} else if (st instanceof Update) {
					return builder.update(type, (Update) st);
				}
			} catch (Exception e) {
				// JSqlParser 读不了的语句照常执行
			}
		}
		return new AbsStmt(type);
	}

	public static Statement parse(String sql) throws Exception {
		return CCJSqlParserUtil.parse(StringUtils.removeEnd(sql.trim(), ";"));
	}

	public OraSelStmt sel(Select s) {
		s = unwrap(s);
		OraSelStmt st = selType == DbStmtEnum.select ? new DbSelStmt(s.toString()) : new OraSelStmt(selType, s.toString());
		if (s.getWithItemsList() != null) {
			st.setWithAs(new OraSelStmt.WithAs());
			for (WithItem item : s.getWithItemsList()) {
				st.getWithAs().getNames().add(item.getAlias().getName());
				st.getWithAs().getSels().add(sel(item));
			}
		}
		if (s instanceof SetOperationList) {
			List<Select> selects = ((SetOperationList) s).getSelects();
			plain(st, plainOf(selects.get(0)));
			for (Select other : selects.subList(1, selects.size())) {
				st.getUnions().add(sel(other));
			}
		} else {
			plain(st, plainOf(s));
		}
		if (s.getOrderByElements() != null) {
			st.setOrderBy(new OraSelStmt.OrderBy());
			for (OrderByElement e : s.getOrderByElements()) {
				st.getOrderBy().getExps().add(exp(e.getExpression()));
			}
		}
		return st;
	}

	private static Select unwrap(Select s) {
		while (s instanceof ParenthesedSelect) {
			s = ((ParenthesedSelect) s).getSelect();
		}
		return s;
	}

	private static PlainSelect plainOf(Select s) {
		s = unwrap(s);
		if (!(s instanceof PlainSelect)) {
			throw new IllegalArgumentException("unsupported query: " + s);
		}
		return (PlainSelect) s;
	}

	private void plain(OraSelStmt st, PlainSelect ps) {
		for (SelectItem<?> item : ps.getSelectItems()) {
			st.getItems().add(new SelItem(exp(item.getExpression()), item.getAlias() == null ? null : item.getAlias().getName()));
		}
		refs(st.getDs(), ps.getFromItem(), ps.getJoins());
		st.setwExp(exp(ps.getWhere()));
		st.sethExp(exp(ps.getHaving()));
		if (ps.getGroupBy() != null) {
			st.getGroupExps().addAll(exps(ps.getGroupBy().getGroupByExpressionList()));
		}
		OracleHierarchicalExpression h = ps.getOracleHierarchical();
		if (h != null) {
			st.setConnBy(new OraSelStmt.ConnBy(exp(h.getConnectExpression()), exp(h.getStartExpression())));
		}
	}

	/**
	 * Comma-separated sources are separate DataRefs; an explicit JOIN goes on the source before it.
	 */
	private void refs(List<DataRef> ds, FromItem from, List<Join> joins) {
		if (from == null) {
			return;
		}
		DataRef last = ref(from);
		ds.add(last);
		for (Join join : joins == null ? new ArrayList<Join>() : joins) {
			DataRef ref = ref(join.getRightItem());
			if (join.isSimple()) {
				ds.add(ref);
				last = ref;
			} else {
				// A join by USING, NATURAL or CROSS has no ON condition.
				Expression on = join.getOnExpressions().isEmpty() ? null : join.getOnExpression();
				last.addJoin(new com.hh.frame.parser.base.sel.Join(ref, exp(on)));
			}
		}
	}

	private DataRef ref(FromItem item) {
		String alias = item.getAlias() == null ? null : item.getAlias().getName();
		if (item instanceof Table) {
			return new DataRef(DataRefEnum.STR, ((Table) item).getFullyQualifiedName(), alias);
		}
		if (item instanceof ParenthesedSelect) {
			return new DataRef(DataRefEnum.SEL, sel((Select) item), alias);
		}
		return new DataRef(DataRefEnum.OTHER, item.toString(), alias);
	}

	private List<AbsExp> exps(List<?> list) {
		List<AbsExp> exps = new ArrayList<>();
		for (Object e : list == null ? new ArrayList<>() : list) {
			exps.add(exp((Expression) e));
		}
		return exps;
	}

	private List<Argument> args(List<?> list) {
		List<Argument> args = new ArrayList<>();
		for (AbsExp e : exps(list)) {
			args.add(new Argument(e));
		}
		return args;
	}

	/**
	 * Parentheses around one expression are dropped.
	 */
	public AbsExp exp(Expression e) {
		String text = e == null ? null : e.toString();
		if (e == null) {
			return null;
		} else if (e instanceof Parenthesis) {
			return exp(((Parenthesis) e).getExpression());
		} else if (e instanceof ExpressionList && ((ExpressionList<?>) e).size() == 1) {
			return exp(((ExpressionList<?>) e).get(0));
		} else if (e instanceof ExpressionList) {
			return new AbsGroupListExp(text, exps((ExpressionList<?>) e));
		} else if (e instanceof Column) {
			return new OraVarExp(((Column) e).getFullyQualifiedName());
		} else if (e instanceof AllColumns || e instanceof net.sf.jsqlparser.statement.select.AllTableColumns) {
			return new OraVarExp(text);
		} else if (e instanceof Select) {
			return new AbsSelExp(text);
		} else if (e instanceof ExistsExpression) {
			return new AbsExistExp(text, sel((Select) ((ExistsExpression) e).getRightExpression()));
		} else if (e instanceof Between) {
			Between b = (Between) e;
			return new AbsBetweenExp(text, exp(b.getBetweenExpressionStart()), exp(b.getBetweenExpressionEnd()));
		} else if (e instanceof InExpression) {
			InExpression in = (InExpression) e;
			Expression right = in.getRightExpression();
			AbsGroupListExp list = right instanceof ExpressionList ? new AbsGroupListExp(right.toString(), exps((ExpressionList<?>) right)) : null;
			OraSelStmt sub = right instanceof Select ? sel((Select) right) : null;
			return new OraInExp(text, exp(in.getLeftExpression()), list == null && sub == null ? exp(right) : null, list, sub);
		} else if (e instanceof LikeExpression) {
			LikeExpression like = (LikeExpression) e;
			return new OraLikeExp(text, exp(like.getLeftExpression()), exp(like.getRightExpression()), exp(like.getEscape()));
		} else if (e instanceof ComparisonOperator) {
			BinaryExpression b = (BinaryExpression) e;
			return new OraCmpExp(text, exp(b.getLeftExpression()), exp(b.getRightExpression()));
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			return new OraCalExp(text, Arrays.asList(exp(b.getLeftExpression()), exp(b.getRightExpression())));
		} else if (e instanceof NotExpression) {
			return new UnaryExp(text, exp(((NotExpression) e).getExpression()));
		} else if (e instanceof SignedExpression) {
			return new UnaryExp(text, exp(((SignedExpression) e).getExpression()));
		} else if (e instanceof IsNullExpression) {
			return new UnaryExp(text, exp(((IsNullExpression) e).getLeftExpression()));
		} else if (e instanceof AnalyticExpression) {
			AnalyticExpression a = (AnalyticExpression) e;
			List<Expression> list = new ArrayList<>();
			for (Expression arg : new Expression[] { a.getExpression(), a.getOffset(), a.getDefaultValue() }) {
				if (arg != null) {
					list.add(arg);
				}
			}
			return new OraAnalyticFunExp(text, args(list));
		} else if (e instanceof Function) {
			return new OraFunExp(text, args(((Function) e).getParameters()));
		} else if (e instanceof TrimFunction) {
			TrimFunction t = (TrimFunction) e;
			return new TrimExp(text, exp(t.getExpression()), exp(t.getFromExpression()));
		} else if (e instanceof ExtractExpression) {
			return new ExtractExp(text, exp(((ExtractExpression) e).getExpression()));
		}
		return new AbsExp(OraExpEnum.OTHER, text);
	}

	private AbsInsertStmt insert(Enum<?> type, Insert ins) {
		AbsInsertStmt st = new AbsInsertStmt(type);
		Select s = ins.getSelect();
		if (s instanceof Values) {
			for (Expression row : ((Values) s).getExpressions()) {
				st.getValues().getValueExp().addAll(row instanceof ExpressionList ? exps((ExpressionList<?>) row) : exps(Arrays.asList(row)));
			}
		} else if (s != null) {
			st.getValues().setSel(sel(s));
		}
		return st;
	}

	private AbsUpdateStmt update(Enum<?> type, Update up) {
		AbsUpdateStmt st = new AbsUpdateStmt(type);
		refs(st.getDs(), up.getTable(), up.getStartJoins());
		refs(st.getDs(), up.getFromItem(), up.getJoins());
		for (UpdateSet set : up.getUpdateSets()) {
			st.getvExps().addAll(exps(set.getValues()));
		}
		st.setwExp(exp(up.getWhere()));
		return st;
	}
}
