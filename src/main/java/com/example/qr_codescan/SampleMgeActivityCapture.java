/*
 * Scanner that opens ViewSampleActivity for a sample QR code and keeps scanning when it sees other
 * text.
 */
package com.example.qr_codescan;

import android.content.Intent;

import com.example.textapp.ViewSampleActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 样本管理：扫描样品二维码（ViewSampleActivity 显示的 "project:%s,sample:%s,num:%s"），打开该样品；
 * 其他内容提示不是样品二维码并继续扫描。
 */
public class SampleMgeActivityCapture extends CaptureActivity {
	/**
	 * For "project:p,sample:s,num:n", group 1 is p and group 2 is s, and both are passed on.
	 */
	private static final Pattern SAMPLE = Pattern.compile("project:(.*),sample:(.*),num:(.*)");

	@Override
	protected String getTitleText() {
		return "样本管理";
	}

	@Override
	protected void onDecoded(String text) {
		Matcher m = SAMPLE.matcher(text);
		if (!m.matches()) {
			hint.setText("不是样品二维码：" + text);
			return;
		}
		// Frames stop only on a match, so a non-sample code keeps refreshing the hint with each
		// frame.
		camera.setPreviewCallback(null);
		Intent in = new Intent(this, ViewSampleActivity.class);
		in.putExtra("projectId", m.group(1));
		in.putExtra("sampleId", m.group(2));
		in.putExtra("sampleName", m.group(2));
		startActivity(in);
		finish();
	}
}
