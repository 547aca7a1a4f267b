/*
 * Shows the shared action bar layout with a fixed title and a back button that closes the screen,
 * and nothing more.
 */
package com.example.textapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 现场检查（菜单入口）：只有标题和返回。
 */
public class SceneTaskListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actionbar);
		((TextView) findViewById(R.id.tabtitle)).setText("现场检查");
		findViewById(R.id.img_tabback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
