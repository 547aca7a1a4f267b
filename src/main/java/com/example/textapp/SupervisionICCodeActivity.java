/*
 * Turns on NFC foreground dispatch while the screen is resumed, so a tag that arrives is delivered
 * to this activity's onNewIntent, and turns it off on pause. The tag id bytes become hex text
 * stored as the supervise code in AppData. The parent's onActivityResult then runs with SCANCODE,
 * as though a scan had returned.
 */
package com.example.textapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.Toast;

import com.example.classes.AppData;

/**
 * 刷IC卡绑定监管码：与 SupervisionCodeActivity 相同的页面和流程，只是监管码取自系统送来的 NFC 标签
 * （NfcAdapter.EXTRA_ID，十六进制大写），而不是二维码。
 */
public class SupervisionICCodeActivity extends SupervisionCodeActivity {
	private NfcAdapter nfc;

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up on each resume; it is null on devices without NFC, which startScan reports.
		nfc = NfcAdapter.getDefaultAdapter(this);
		if (nfc != null) {
			// 前台时标签送到本页的 onNewIntent
			PendingIntent pi = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// Null filters and tech lists accept every tag type.
			nfc.enableForegroundDispatch(this, pi, null, null);
		}
	}

	@Override
	protected void onPause() {
		if (nfc != null) {
			// Turned off before the pause completes, because the platform only allows foreground
			// dispatch while resumed.
			nfc.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	@Override
	protected void startScan() {
		Toast.makeText(this, nfc == null ? "本机不支持NFC，无法读取IC卡！" : "请将IC卡贴近手机背面", Toast.LENGTH_LONG).show();
	}

	/** 读到一张卡：像扫码返回一样处理它的卡号 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		StringBuilder hex = new StringBuilder();
		for (byte b : id) {
			// Two upper-case hex digits per byte, e.g. bytes 0x0A and 0xFF give "0AFF".
			hex.append(String.format("%02X", b));
		}
		((AppData) getApplication()).setSuperviseCode(hex.toString());
		onActivityResult(SCANCODE, RESULT_OK, intent);
	}
}
