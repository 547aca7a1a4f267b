/*
 * Fills both fields from the saved config when one exists. Save trims them, stores them through
 * ConfigInfoReader, returns them as result extras and closes.
 */
package com.example.textapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.example.mytools.ConfigInfo;
import com.example.mytools.ConfigInfoReader;

/**
 * 设置服务地址和图片地址：保存到本地配置，并以 loginAddress、pictrueAddress 返回
 */
public class SettingActivity extends Activity {

	private EditText et_address, et_picaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		et_address = (EditText) findViewById(R.id.et_address);
		et_picaddress = (EditText) findViewById(R.id.et_picaddress);
		ConfigInfo config = ConfigInfoReader.Instance(getApplicationContext()).getConfig();
		// Without a saved config both fields start empty.
		if (config != null) {
			et_address.setText(config.getAddress());
			et_picaddress.setText(config.getPicAddress());
		}
		findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = et_address.getText().toString().trim();
				String picAddress = et_picaddress.getText().toString().trim();
				// Empty values are saved as they are.
				ConfigInfoReader.Instance(getApplicationContext()).save(address, picAddress);
				Intent intent = new Intent();
				intent.putExtra("loginAddress", address);
				intent.putExtra("pictrueAddress", picAddress);
				// The caller gets RESULT_OK only through save; leaving with back keeps the default
				// cancelled result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
