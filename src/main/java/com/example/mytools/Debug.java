/*
 * Logs a trimmed string at info level in chunks of at most 4000 characters, and trims each chunk
 * again.
 */
package com.example.mytools;

import android.util.Log;

public class Debug {
	public static void show(String tag, String str) {
		String normalStr = str.trim();
		int i = 0;
		int length = 4000;// 每竖排显示字符数量
		// For example, a 9000-character string is logged as three entries starting at 0, 4000 and
		// 8000, and the last entry holds 1000 characters.
		for (i = 0; i < normalStr.length(); i = i + length) {
			if (normalStr.length() <= i + length) {
				Log.i(tag, normalStr.substring(i).trim());
			} else {
				Log.i(tag, normalStr.substring(i, i + length).trim());
			}
		}
	}
}
