/* Stand-in for the absent framework: one JSON string value. */
package com.hh.frame.json;

public class JsonValue {
	private String value;

	public JsonValue(String value) {
		this.value = value;
	}

	public String asString() {
		return value;
	}

	/**
	 * The value as JSON text, quoted and escaped.
	 */
	@Override
	public String toString() {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
