/* Stand-in for the absent framework's SQL parser: a statement's place in the text, 1-based lines and columns, both ends included. */
package com.hh.frame.parser;

import java.util.Objects;

public class PosBean {
	private int beginLine;
	private int beginColumn;
	private int endLine;
	private int endColumn;

	public int getBeginLine() {
		return beginLine;
	}

	public void setBeginLine(int beginLine) {
		this.beginLine = beginLine;
	}

	public int getBeginColumn() {
		return beginColumn;
	}

	public void setBeginColumn(int beginColumn) {
		this.beginColumn = beginColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PosBean)) {
			return false;
		}
		PosBean p = (PosBean) o;
		return beginLine == p.beginLine && beginColumn == p.beginColumn && endLine == p.endLine && endColumn == p.endColumn;
	}

	@Override
	public int hashCode() {
		return Objects.hash(beginLine, beginColumn, endLine, endColumn);
	}

	@Override
	public String toString() {
		return beginLine + ":" + beginColumn + "-" + endLine + ":" + endColumn;
	}
}
