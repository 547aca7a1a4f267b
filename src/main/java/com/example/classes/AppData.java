/*
 * Holds state shared across the app on the single Application object: the service and picture
 * addresses, the logged-in user, version flags, a supervise code, and a server configuration that
 * is built the first time it is requested.
 */
package com.example.classes;

import android.app.Application;

/**
 * 应用全局数据：服务地址、登录用户、版本、服务器配置(Tip)
 */
public class AppData extends Application {

	/** 服务器配置(Tip)文件名，保存在 /sdcard/Tip/ 下 */
	public String Tip = "ServerConfig.txt";
	public String compareCode = "";
	/**
	 * Static, so it is shared without an AppData reference and lasts as long as the process.
	 */
	public static int TabIndex = 0;

	private String address = "";
	private String pictrueAddress = "";
	private UserInfo loginUser;
	private String version = "";
	private boolean haveNewVersion = false;
	private TipManager serverConfig;
	private String superviseCode = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPictrueAddress() {
		return pictrueAddress;
	}

	public void setPictrueAddress(String pictrueAddress) {
		this.pictrueAddress = pictrueAddress;
	}

	public UserInfo getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(UserInfo loginUser) {
		this.loginUser = loginUser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getHaveNewVersion() {
		return haveNewVersion;
	}

	public void setHaveNewVersion(boolean haveNewVersion) {
		this.haveNewVersion = haveNewVersion;
	}

	/**
	 * 服务器配置
	 * @param create 为空时是否新建（新建的配置从 Tip 文件读取）
	 */
	public TipManager getServerConfig(boolean create) {
		// With create false, a missing configuration comes back as null, so callers must check for
		// it. With create true, the first call builds a TipManager and later calls return that
		// same instance.
		if (serverConfig == null && create) {
			serverConfig = new TipManager();
		}
		return serverConfig;
	}

	public void setServerConfig(TipManager serverConfig) {
		this.serverConfig = serverConfig;
	}

	public String getSuperviseCode() {
		return superviseCode;
	}

	public void setSuperviseCode(String superviseCode) {
		this.superviseCode = superviseCode;
	}
}
