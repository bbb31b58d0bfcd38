package com.obratro.sl.fsn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value pairs rendered as a Lua table constructor, e.g. {code=0,msg="ok",data={token="t"}},
 * which Lua reads back with load("return " .. text). Strings are quoted and escaped; numbers,
 * booleans and nested tables are written as they are, null as nil.
 */
public class LuaTable {
	private final Map<String, Object> pairs = new LinkedHashMap<String, Object>();

	public LuaTable add(String key, Object value) {
		pairs.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, Object> e : pairs.entrySet()) {
			if (b.length() > 1) {
				b.append(',');
			}
			String key = e.getKey();
			if (key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
				b.append(key);
			} else {
				b.append('[').append(quote(key)).append(']');
			}
			b.append('=').append(value(e.getValue()));
		}
		return b.append('}').toString();
	}

	private static String value(Object v) {
		if (v == null) {
			return "nil";
		}
		if (v instanceof Number || v instanceof Boolean || v instanceof LuaTable) {
			return v.toString();
		}
		return quote(v.toString());
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c < 0x20 || c == 0x7f) {
				// Three digits, so a digit that follows is not read as part of the escape.
				b.append(String.format("\\%03d", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
