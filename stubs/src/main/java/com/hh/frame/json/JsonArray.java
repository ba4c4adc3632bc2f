/* Stand-in for the absent framework: a JSON array of string values. */
package com.hh.frame.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonArray implements Iterable<JsonValue> {
	private List<JsonValue> values = new ArrayList<>();

	public JsonArray add(String value) {
		values.add(new JsonValue(value));
		return this;
	}

	public int size() {
		return values.size();
	}

	@Override
	public Iterator<JsonValue> iterator() {
		return values.iterator();
	}

	/**
	 * The array as JSON text, for example ["SELECT","INSERT"].
	 */
	@Override
	public String toString() {
		return values.toString().replace(", ", ",");
	}
}
