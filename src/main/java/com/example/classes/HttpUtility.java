/*
 * Thin alias that delegates decoding to HtmlEntities.unescapeHtml.
 */
package com.example.classes;

/**
 * 服务器回复的HTML解码
 */
public class HttpUtility {

	public static String htmlDecode(String s) {
		return HtmlEntities.unescapeHtml(s);
	}
}
