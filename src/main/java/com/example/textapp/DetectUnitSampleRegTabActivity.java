/*
 * Opens SampleTabActivity's screens under the registration title with IsRoot forced true, keeping
 * the caller's other extras.
 */
package com.example.textapp;

import android.content.Intent;
import android.os.Bundle;

/**
 * 委托登记：不限工程（projectId ""，IsRoot true）的新增样品和样品列表。
 */
public class DetectUnitSampleRegTabActivity extends SampleTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Done before super.onCreate, which reads these extras.
		setIntent(new Intent(getIntent()).putExtra("projectName", "委托登记").putExtra("IsRoot", true));
		super.onCreate(savedInstanceState);
	}
}
