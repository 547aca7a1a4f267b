/*
 * Witness tabs under a fixed title; incoming extras are ignored, so projectId stays empty.
 */
package com.example.textapp;

import android.content.Intent;

/**
 * 见证送样：所有项目（projectId为空）的见证列表
 */
public class WitnessSampleMgeTabActivity extends WitnessTabActivity {

	@Override
	protected void readExtras(Intent intent) {
		projectName = "见证送样";
		super.readExtras(new Intent());
	}
}
