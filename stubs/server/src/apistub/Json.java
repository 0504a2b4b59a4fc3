// Stand-in for the social network's API server: reads and writes the JSON of its data, replies and execute code.
package apistub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
	public static class Call {
		public final String method;
		public final Object params;

		Call(String method, Object params) {
			this.method = method;
			this.params = params;
		}
	}

	private final String s;
	private final boolean script;
	private int pos;

	private Json(String s, boolean script) {
		this.s = s;
		this.script = script;
	}

	public static Object parse(String text) {
		Json p = new Json(text, false);
		Object v = p.value();
		p.end();
		return v;
	}

	/**
	 * Only a single "return <value>;" statement whose values may contain API.method(...) calls is
	 * understood here, while the real execute method runs a fuller script language with variables,
	 * several statements, loops and conditions.
	 */
	public static Object parseScript(String code) {
		Json p = new Json(code, true);
		p.space();
		if (!"return".equals(p.word()))
			throw p.error("return expected");
		Object v = p.value();
		p.space();
		if (p.pos < p.s.length() && p.s.charAt(p.pos) == ';')
			p.pos++;
		p.end();
		return v;
	}

	private void end() {
		space();
		if (pos < s.length())
			throw error("unexpected text");
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(what + " at " + pos);
	}

	private void space() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private char peek() {
		space();
		if (pos >= s.length())
			throw error("unexpected end");
		return s.charAt(pos);
	}

	private void expect(char c) {
		if (peek() != c)
			throw error("'" + c + "' expected");
		pos++;
	}

	private String word() {
		int start = pos;
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.')
				break;
			pos++;
		}
		return s.substring(start, pos);
	}

	private Object value() {
		char c = peek();
		if (c == '{') {
			pos++;
			Map<String, Object> m = new LinkedHashMap<>();
			if (peek() == '}') {
				pos++;
				return m;
			}
			while (true) {
				char k = peek();
				String key;
				if (k == '"' || (script && k == '\''))
					key = string();
				else if (script)
					key = word();
				else
					throw error("key expected");
				if (key.isEmpty())
					throw error("key expected");
				expect(':');
				m.put(key, value());
				if (peek() == ',') {
					pos++;
					continue;
				}
				expect('}');
				return m;
			}
		}
		if (c == '[') {
			pos++;
			List<Object> l = new ArrayList<>();
			if (peek() == ']') {
				pos++;
				return l;
			}
			while (true) {
				l.add(value());
				if (peek() == ',') {
					pos++;
					continue;
				}
				expect(']');
				return l;
			}
		}
		if (c == '"' || (script && c == '\''))
			return string();
		if (c == '-' || (c >= '0' && c <= '9'))
			return number();
		String w = word();
		if (w.equals("true"))
			return Boolean.TRUE;
		if (w.equals("false"))
			return Boolean.FALSE;
		if (w.equals("null"))
			return null;
		if (script && w.startsWith("API.") && w.length() > 4) {
			expect('(');
			Object params = null;
			if (peek() != ')')
				params = value();
			expect(')');
			return new Call(w.substring(4), params);
		}
		throw error("value expected");
	}

	private String string() {
		char q = s.charAt(pos++);
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= s.length())
				throw error("unterminated string");
			char c = s.charAt(pos++);
			if (c == q)
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= s.length())
				throw error("unterminated string");
			char e = s.charAt(pos++);
			if ("nrtbf".indexOf(e) >= 0) {
				sb.append("\n\r\t\b\f".charAt("nrtbf".indexOf(e)));
			} else if (e == 'u') {
				if (pos + 4 > s.length() || !s.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}"))
					throw error("bad escape");
				sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				pos += 4;
			} else {
				sb.append(e);
			}
		}
	}

	private Object number() {
		int start = pos;
		if (s.charAt(pos) == '-')
			pos++;
		while (pos < s.length() && "0123456789.eE+-".indexOf(s.charAt(pos)) >= 0)
			pos++;
		String n = s.substring(start, pos);
		try {
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0)
				return Long.parseLong(n);
			return Double.parseDouble(n);
		} catch (NumberFormatException e) {
			throw error("bad number");
		}
	}

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			quote((String) v, sb);
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(o, sb);
			}
			sb.append(']');
		} else {
			quote(v.toString(), sb);
		}
	}

	private static void quote(String str, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}
}
