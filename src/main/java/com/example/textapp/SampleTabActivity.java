/*
 * Reads projectId, projectName and IsRoot from the intent and shows one of two fragments in
 * sample_content, passing the same three values to it as arguments. The tab buttons and the
 * refresh button all go through showTab, which records the current tab and disables that tab's
 * button.
 */
package com.example.textapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 样品列表界面：新增样品（Fragment1，材料类别）和样品列表（Fragment2）两页。
 * 表单保存后带 MaterialID 打开本页，显示样品列表；IsRoot 缺省为 true。
 */
public class SampleTabActivity extends FragmentActivity implements View.OnClickListener {

	protected String projectId, projectName;
	protected boolean IsRoot;
	private int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_tab);
		Intent in = getIntent();
		// Null extras become empty strings, so the fragments always get non-null values.
		projectId = in.getStringExtra("projectId") == null ? "" : in.getStringExtra("projectId");
		projectName = in.getStringExtra("projectName") == null ? "" : in.getStringExtra("projectName");
		IsRoot = in.getBooleanExtra("IsRoot", true);
		((TextView) findViewById(R.id.tabtitle)).setText(projectName);
		findViewById(R.id.img_tabback).setOnClickListener(this);
		findViewById(R.id.btnListRefresh).setOnClickListener(this);
		findViewById(R.id.btnListRefresh).setVisibility(View.VISIBLE);
		findViewById(R.id.bt_sample_tab1).setOnClickListener(this);
		findViewById(R.id.bt_sample_tab2).setOnClickListener(this);
		// Started with a MaterialID extra, it opens on the list tab; otherwise it opens on the
		// new-sample tab.
		showTab(in.hasExtra("MaterialID") ? 1 : 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tabback:
			finish();
			break;
		case R.id.btnListRefresh:
			// Refresh rebuilds the current tab with a new fragment.
			showTab(tabIndex);
			break;
		case R.id.bt_sample_tab1:
			showTab(0);
			break;
		case R.id.bt_sample_tab2:
			showTab(1);
			break;
		}
	}

	/** 列表只追加，所以重新加载就是换一个新的Fragment */
	private void showTab(int index) {
		tabIndex = index;
		Fragment f = index == 1 ? new Fragment2() : new Fragment1();
		Bundle bd = new Bundle();
		bd.putString("projectId", projectId);
		bd.putString("projectName", projectName);
		bd.putBoolean("IsRoot", IsRoot);
		f.setArguments(bd);
		// commitAllowingStateLoss lets the switch run even after state was saved, at the cost of
		// that switch being lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.sample_content, f).commitAllowingStateLoss();
		findViewById(R.id.bt_sample_tab1).setEnabled(index != 0);
		findViewById(R.id.bt_sample_tab2).setEnabled(index != 1);
	}

	/** 表单保存后已打开新的样品列表界面，本页关闭 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first so fragments still get their results; only request 100 with RESULT_OK
		// closes this screen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
