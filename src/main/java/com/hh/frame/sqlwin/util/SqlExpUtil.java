/*
 * Decides whether a parsed SQL expression tree contains a subquery by walking it recursively. The
 * list overload returns true as soon as any element does, and false for a null or empty list. The
 * single-expression overload tests the node kinds it knows and recurses into their child
 * expressions or lists, so group lists, calculations, comparisons and BETWEEN bounds are searched
 * to any depth.
 */
package com.hh.frame.sqlwin.util;

import com.hh.frame.parser.base.exp.AbsBetweenExp;
import com.hh.frame.parser.base.exp.AbsCalExp;
import com.hh.frame.parser.base.exp.AbsCmpExp;
import com.hh.frame.parser.base.exp.AbsExistExp;
import com.hh.frame.parser.base.exp.AbsExp;
import com.hh.frame.parser.base.exp.AbsGroupListExp;
import com.hh.frame.parser.base.exp.AbsInExp;
import com.hh.frame.parser.base.exp.AbsSelExp;

import java.util.List;

/** 解析表达式工具 */
public class SqlExpUtil {

    public static boolean isContainSelExp(List<AbsExp> expList) {
        if (expList == null) return false;
        if (expList.size() == 0) return false;
        for(AbsExp e : expList) {
            if (isContainSelExp(e)) return true;
        }
        return false;
    }

    public static boolean isContainSelExp(AbsExp exp) {
        if (exp == null) return false;
        if (exp instanceof AbsSelExp) return true;
        if (exp instanceof AbsGroupListExp) {
            return isContainSelExp(((AbsGroupListExp)exp).getSubExps());
        }
        if (exp instanceof AbsInExp) {
            // An IN with its own select statement answers true without looking at its value list.
            if (((AbsInExp)exp).getSelStmt() != null) {
                return true;
            }
            return isContainSelExp(((AbsInExp)exp).getGroupListExp());
        }
        // An EXISTS with no select does not answer true here and is tested against the later
        // kinds.
        if (exp instanceof AbsExistExp && ((AbsExistExp)exp).getSel() != null) {
            return true;
        }
        if (exp instanceof AbsBetweenExp) {
            return isContainSelExp(((AbsBetweenExp)exp).getBtwExp())
                || isContainSelExp(((AbsBetweenExp)exp).getAndExp());
        }
        if (exp instanceof AbsCalExp) {
            return isContainSelExp(((AbsCalExp)exp).getSubExps());
        }
        if (exp instanceof AbsCmpExp) {
            return isContainSelExp(((AbsCmpExp)exp).getlExp())
                    || isContainSelExp(((AbsCmpExp)exp).getrExp());
        }
        // Any node kind not tested above counts as holding no subquery.
        return false;
    }
}
