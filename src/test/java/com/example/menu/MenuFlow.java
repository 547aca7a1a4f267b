package com.example.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.Fixture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** Shared steps of the menu and supervision-code tests: server, login, QR frames from the camera. */
public abstract class MenuFlow {
	protected Context ctx;

	@Before
	public void useServer() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Fixture.useServer(ctx);
	}

	void login(String loginId) throws Exception {
		Fixture.login(ctx, loginId, "123456");
	}

	/** Whether a TextView under root shows text containing part. */
	static boolean shows(View root, String part) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), part)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A camera preview frame (NV21) of the given size showing a QR code of text. */
	static byte[] frame(String text, int w, int h) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) 255);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					f[(y + (h - 300) / 2) * w + x + (w - 300) / 2] = 0;
				}
			}
		}
		return f;
	}

	/** Opens the capture screen the app started and lets its camera deliver a frame showing text. */
	static <T extends Activity> T scan(Class<T> screen, Intent started, String text) throws Exception {
		T a = Robolectric.buildActivity(screen, started).setup().get();
		Camera camera = ReflectionHelpers.getField(a, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		return a;
	}
}
