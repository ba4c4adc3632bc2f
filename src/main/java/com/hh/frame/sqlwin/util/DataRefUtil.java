package com.hh.frame.sqlwin.util;

import com.hh.frame.parser.base.sel.DataRef;
import com.hh.frame.parser.base.sel.DataRefEnum;
import com.hh.frame.parser.base.sel.Join;

import java.util.List;

/** 数据源工具 */
public class DataRefUtil {

	/**
	 * True when a source, or a source joined to one, is a subquery; a null list gives false.
	 */
	public static boolean isContainSubQuery(List<DataRef> refs) {
		if (refs == null) return false;
		for (DataRef ref : refs) {
			if (ref.getType() == DataRefEnum.SEL) return true;
			if (ref.getJoins() != null) {
				for (Join join : ref.getJoins()) {
					if (isContainSubQuery(List.of(join.getRef()))) return true;
				}
			}
		}
		return false;
	}
}
