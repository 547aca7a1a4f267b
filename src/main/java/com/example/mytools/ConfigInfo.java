/*
 * Immutable pair of service address and picture service address that ConfigInfoReader builds from
 * stored rows.
 */
package com.example.mytools;

/**
 * 配置：服务地址和图片服务地址（ConfigInfo 表的 Address、PicAddress 行）
 */
public class ConfigInfo {
	private String address;
	private String picAddress;

	public ConfigInfo(String address, String picAddress) {
		this.address = address;
		this.picAddress = picAddress;
	}

	public String getAddress() {
		return address;
	}

	public String getPicAddress() {
		return picAddress;
	}
}
