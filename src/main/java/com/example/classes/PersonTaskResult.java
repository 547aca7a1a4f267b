package com.example.classes;

/**
 * 服务器回复 Result 的成功值
 */
public class PersonTaskResult {

	public static String OK = "OK";
}
