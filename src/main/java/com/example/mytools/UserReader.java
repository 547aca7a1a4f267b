/*
 * Process-wide singleton that keeps the logged-in user name in memory and the token in the
 * ConfigInfo table through ConfigInfoReader. save sets the name on the single User object and
 * writes the token row. getUser rereads the token on every call and returns that same mutable
 * User, with an empty token when no row exists.
 */
package com.example.mytools;

import android.content.Context;

/**
 * 登录用户：用户名、密码(均为登录时提交的编码形式)和令牌；令牌保存在 ConfigInfo 表的 Token 行
 */
public class UserReader {
	private static final String TOKEN_ID = "072eea28-7ae9-4b3d-b529-71783b1fda1b";
	private static UserReader instance;
	private ConfigInfoReader config;
	private User user = new User();

	private UserReader(Context context) {
		config = ConfigInfoReader.Instance(context);
	}

	public static synchronized UserReader Instance(Context context) {
		if (instance == null) {
			instance = new UserReader(context);
		}
		return instance;
	}

	public void save(String user, String pswd, String token) {
		this.user.user = user;
		config.write(TOKEN_ID, "Token", token);
	}

	public User getUser() {
		String token = config.read(TOKEN_ID);
		// A missing row becomes an empty token rather than null.
		user.token = token == null ? "" : token;
		return user;
	}

	public static class User {
		private String user = "";
		private String token = "";

		public String getUser() {
			return user;
		}

		public String getToken() {
			return token;
		}
	}
}
