/*
 * Witness tabs under a second fixed title; incoming extras are ignored, so projectId stays empty.
 */
package com.example.textapp;

import android.content.Intent;

/**
 * 见证取样、见证保数：所有项目（projectId为空）的见证列表
 */
public class WitnessSampleWallActivity extends WitnessTabActivity {

	@Override
	protected void readExtras(Intent intent) {
		projectName = "见证取样";
		super.readExtras(new Intent());
	}
}
