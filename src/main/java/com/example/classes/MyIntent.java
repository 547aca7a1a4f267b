/*
 * Menu entry fixed at construction: the icon resource id, the permission code that unlocks it, and
 * the Intent it launches.
 */
package com.example.classes;

import android.content.Intent;

/**
 * 菜单项：图标、所需权限码和要启动的 Intent
 */
public class MyIntent {
	private int imageRId;
	private String right;
	private Intent go;

	public MyIntent(int imageRId, String right, Intent go) {
		this.imageRId = imageRId;
		this.right = right;
		this.go = go;
	}

	public int getImageRId() {
		return imageRId;
	}

	public String getRight() {
		return right;
	}

	public Intent getGo() {
		return go;
	}
}
