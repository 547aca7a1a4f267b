/*
 * Scanner that returns the first decoded QR text to its caller as "result" with RESULT_OK, also
 * storing it in AppData when the intent's type is SuperviseCode.
 */
package com.example.qr_codescan;

import android.content.Intent;

import com.example.classes.AppData;

/**
 * 扫描二维码：识别到后以 RESULT_OK 返回，文本在 "result"；type=SuperviseCode 时同时存入 AppData（监管码）。
 */
public class MipcaActivityCapture extends CaptureActivity {

	@Override
	protected String getTitleText() {
		return "扫描二维码";
	}

	@Override
	protected void onDecoded(String text) {
		camera.setPreviewCallback(null);
		if ("SuperviseCode".equals(getIntent().getStringExtra("type"))) {
			((AppData) getApplication()).setSuperviseCode(text);
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}
}
