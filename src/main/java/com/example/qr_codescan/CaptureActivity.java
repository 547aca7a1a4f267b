/*
 * Base scan screen. onCreate builds the layout and registers for surface callbacks, onResume opens
 * the camera, and onPause releases it. Preview starts only when both the camera and the surface
 * exist, from whichever of onResume and surfaceCreated comes second. Each preview frame is decoded
 * as it arrives, and a readable QR text goes to the subclass's onDecoded, which decides whether
 * scanning stops.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.textapp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面的共用部分：打开相机预览，逐帧（NV21，取亮度部分）用 zxing 识别二维码，识别到后交给 onDecoded。
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	protected Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	protected TextView hint;

	/** 标题 */
	protected abstract String getTitleText();

	/** 识别到二维码文本 */
	protected abstract void onDecoded(String text);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.tabtitle)).setText(getTitleText());
		findViewById(R.id.img_tabback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hint = (TextView) findViewById(R.id.tv_capturehint);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is unavailable or in use, and
			// the screen closes rather than run without one.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "打开相机失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		// If the surface survived a pause, preview restarts here; otherwise surfaceCreated starts
		// it.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera.
			// Nulling camera lets onPreviewFrame and surfaceCreated see that it is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops frames that arrive after onPause has released the camera.
		if (camera == null) {
			return;
		}
		// The preview size is read for each frame so that width and height match the data's
		// layout.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			onDecoded(text);
		}
	}

	/** 一帧预览（亮度在前 width*height 字节）中的二维码文本；没有则为 null */
	static String decode(byte[] data, int width, int height) {
		// CHARACTER_SET makes zxing read the payload bytes as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// Only the first width*height bytes, the luminance plane, are read, over the full
			// frame with no crop or mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
					false);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (Exception e) {
			// Any failure, including a frame with no code, gives null so the next frame is tried.
			return null;
		}
	}
}
