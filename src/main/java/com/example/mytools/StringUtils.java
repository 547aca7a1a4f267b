/*
 * Null-tolerant string helpers: emptiness checks, equality in which two nulls match, random UUID
 * text and a date comparison.
 */
package com.example.mytools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 忽略大小写比较，两个都为 null 时相等 */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** 比较，两个都为 null 时相等 */
	public static boolean stringsEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String genUUID() {
		return UUID.randomUUID().toString();
	}

	/** 空字符串转为 null */
	public static String getEmptyIsNull(String s) {
		return isNullOrEmpty(s) ? null : s;
	}

	/** 日期(yyyy-M-d)a 是否晚于 b；无法解析时为 false */
	public static boolean isDateOneBigger(String a, String b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
		try {
			// The yyyy-M-d pattern accepts both one-digit and zero-padded months and days. Equal
			// dates give false because after is strict.
			return f.parse(a).after(f.parse(b));
		} catch (ParseException e) {
			return false;
		}
	}
}
