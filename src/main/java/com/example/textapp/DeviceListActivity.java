/*
 * Reuses ProjectsListActivity's project list under its own title, but a tapped project opens
 * SampleTabActivity with IsRoot false instead of the witness list.
 */
package com.example.textapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 检验工程管理（菜单入口）：列出工程，点击进入该工程的样品列表（IsRoot 为 false，混凝土抗压用 SampleHntKYActivity）。
 */
public class DeviceListActivity extends ProjectsListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("检验工程管理");
	}

	@Override
	protected Intent open() {
		return new Intent(this, SampleTabActivity.class).putExtra("IsRoot", false);
	}
}
