/*
 * Scans left to right. An '&' followed within ten characters by ';' is replaced when the text
 * between them is a known name or a decimal or hex code point; otherwise the characters are copied
 * unchanged.
 */
package com.example.classes;

/**
 * HTML实体反转义：&lt; &gt; &amp; &quot; &apos; 及 &#NN; &#xHH;
 */
public class HtmlEntities {

	public static String unescapeHtml(String str) {
		// Null, or text without '&', is returned as the same object and no copy is made.
		if (str == null || str.indexOf('&') < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int semi = c == '&' ? str.indexOf(';', i) : -1;
			// semi > i + 1 rejects "&;". For example, in "&#x41;" semi - i is 5, ent is "#x41",
			// and it is parsed in base 16 to 65.
			if (semi > i + 1 && semi - i <= 10) {
				String ent = str.substring(i + 1, semi);
				String val = null;
				if ("lt".equals(ent)) {
					val = "<";
				} else if ("gt".equals(ent)) {
					val = ">";
				} else if ("amp".equals(ent)) {
					val = "&";
				} else if ("quot".equals(ent)) {
					val = "\"";
				} else if ("apos".equals(ent)) {
					val = "'";
				} else if ("nbsp".equals(ent)) {
					val = "\u00a0";
				} else if (ent.startsWith("#")) {
					try {
						int code = ent.startsWith("#x") || ent.startsWith("#X")
								? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1));
						val = new String(Character.toChars(code));
					} catch (IllegalArgumentException e) {
						val = null;
					}
				}
				if (val != null) {
					sb.append(val);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
