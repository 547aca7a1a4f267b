/*
 * Shows one of two witness lists, WFragment1 or WFragment2, under a title bar with back and tab
 * buttons. Project id, name and BaiduPoint come from the launch intent and from each later intent
 * delivered through onNewIntent. They are then handed to the list fragment as arguments. The
 * chosen tab is kept in the static AppData.TabIndex, so it outlives this activity and is reapplied
 * on each reread and on an OK result for request 100.
 */
package com.example.textapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.classes.AppData;

/**
 * 见证取样：待见证（WFragment1）和已见证（WFragment2）两个列表。
 * singleTask：见证表单或监管码页面再次启动本页时回到已有的一页（onNewIntent），不叠加。
 */
public class WitnessTabActivity extends FragmentActivity {

	protected String projectId = "", projectName = "", BaiduPoint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_witness_tab);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_tab1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(0);
			}
		});
		findViewById(R.id.bt_tab2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(1);
			}
		});
		readExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readExtras(intent);
	}

	/** 取项目参数（未带的保留原值，如见证完成后不带BaiduPoint），并重建列表 */
	protected void readExtras(Intent intent) {
		// A missing extra keeps the previous value, so an intent carrying only projectId leaves
		// name and BaiduPoint unchanged.
		projectId = intent.getStringExtra("projectId") != null ? intent.getStringExtra("projectId") : projectId;
		projectName = intent.getStringExtra("projectName") != null ? intent.getStringExtra("projectName") : projectName;
		BaiduPoint = intent.getStringExtra("BaiduPoint") != null ? intent.getStringExtra("BaiduPoint") : BaiduPoint;
		((TextView) findViewById(R.id.tv_title)).setText(projectName);
		showTab(AppData.TabIndex);
	}

	/** 列表只追加，所以重新加载就是换一个新的Fragment */
	protected void showTab(int index) {
		AppData.TabIndex = index;
		// Any index other than 1 picks the first list.
		Fragment f = index == 1 ? new WFragment2() : new WFragment1();
		Bundle bd = new Bundle();
		bd.putString("projectId", projectId);
		bd.putString("projectName", projectName);
		bd.putString("BaiduPoint", BaiduPoint);
		f.setArguments(bd);
		// commitAllowingStateLoss lets the swap go ahead after state has been saved, as can happen
		// in onNewIntent or onActivityResult.
		getSupportFragmentManager().beginTransaction().replace(R.id.witness_content, f).commitAllowingStateLoss();
		// The tab on show is disabled, so index 0 leaves only bt_tab2 clickable.
		findViewById(R.id.bt_tab1).setEnabled(index == 1);
		findViewById(R.id.bt_tab2).setEnabled(index != 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			showTab(AppData.TabIndex);
		}
	}
}
