package com.example.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.Fixture;
import com.example.database.DataBase;
import com.example.gps.Locator;
import com.example.mytools.ConfigInfoReader;
import com.example.textapp.PictureActivity;
import com.example.textapp.R;
import com.example.textapp.WDynamicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import stubserver.Server;

/** 见证拍照: camera app → ImageInfo row with position → list with distance; upload; delete. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
	/**
	 * Set in logIn before each test; used for the database, the intents and the fixture calls.
	 */
	private Context ctx;
	/**
	 * Random per test instance, so the picture uploaded under this MaterialID can be found alone
	 * by dataGuid; the form-driven test replaces it with the id the form passes on.
	 */
	private String sample = UUID.randomUUID().toString();

	@Before
	public void logIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Fixture.login(ctx, "zhangsan", "123456");
		MediaScanStandIn.install();
		// Nulls the static singleton so each test builds a fresh Locator and no fix from an
		// earlier test carries over; the first test relies on this to see the "no fix" refusal.
		ReflectionHelpers.setStaticField(Locator.class, "mInstance", null);
	}

	/** The device's GPS fix 0.01° north of project p1's point "116.404,39.915": about 1113 m. */
	void placeDevice() {
		// Arguments are latitude then longitude, the reverse of the BaiduPoint extra
		// "116.404,39.915", which is longitude then latitude.
		Fixture.placeDevice(ctx, 39.925, 116.404);
	}

	/** Opened with the extras WDynamicActivity's 拍照 passes. */
	PictureActivity open() {
		placeDevice();
		Intent in = new Intent(ctx, PictureActivity.class);
		// MaterialID comes from the sample field, which is how the upload test finds its picture
		// on the server.
		in.putExtra("projectId", "p1").putExtra("projectName", "一号工程").putExtra("workName", "一层柱")
				.putExtra("MaterialID", sample).putExtra("sampleType", "混凝土抗压").putExtra("materialType", "见证取样")
				.putExtra("uniqueName", "HNT-001").putExtra("result", "").putExtra("BaiduPoint", "116.404,39.915")
				.putExtra("time", "");
		return Robolectric.buildActivity(PictureActivity.class, in).setup().get();
	}

	/**
	 * findViewsWithText matches case-insensitive substrings, so the loop keeps only a Button whose
	 * label equals text exactly, not a longer label that merely contains it; null when none is
	 * found, which callers poll on.
	 */
	static Button button(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		return null;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_picture);
	}

	static CheckBox row(Activity a, int i) {
		ListView lv = list(a);
		// getView with a null convertView builds a fresh row from the adapter's current data, so
		// checked and enabled state reflect the data at call time; the CheckBox is expected as the
		// row's second child and carries the row text.
		return (CheckBox) ((LinearLayout) lv.getAdapter().getView(i, null, lv)).getChildAt(1);
	}

	/** 拍照: the camera app writes a JPEG to the file the app named and returns OK. */
	static File takePhoto(PictureActivity a) throws Exception {
		// The count is read before the click, so the wait ends on exactly one new row rather than
		// on any non-empty list.
		int before = list(a).getAdapter().getCount();
		a.findViewById(R.id.bt_picturetake).performClick();
		File file = Fixture.camera(a);
		Fixture.until(() -> list(a).getAdapter().getCount() == before + 1);
		return file;
	}

	Cursor image(File file) {
		Cursor c = DataBase.getInstance(ctx).getReadableDatabase()
				.rawQuery("select * from ImageInfo where ImagePath=?", new String[] { file.getAbsolutePath() });
		// Leaves the cursor on its first row for the caller to read and close; returns null when
		// no ImageInfo row has this absolute path, which the delete test asserts.
		return c.moveToFirst() ? c : null;
	}

	int isSend(File file) {
		try (Cursor c = image(file)) {
			return c.getInt(c.getColumnIndex("IsSend"));
		}
	}

	/** 拍照 on the witness form of sample s1 (state: photos only): refused without a fix, else this screen. */
	@Test
	public void photoFromTheFormIsStoredWithPositionAndShownWithDistance() throws Exception {
		// Matches the MaterialID extra passed to the form, so the stored MaterialGuiD can be
		// compared with sample.
		sample = "s1";
		Intent in = new Intent(ctx, WDynamicActivity.class).putExtra("SampleState", "1").putExtra("projectId", "p1")
				.putExtra("projectName", "阳光花园一期").putExtra("type", "C30混凝土").putExtra("formId", "混凝土抗压")
				.putExtra("workName", "一层柱").putExtra("uniqueName", "HNT-001").putExtra("MaterialID", "s1")
				.putExtra("time", "2024-05-10 09:00:00");
		WDynamicActivity form = Robolectric.buildActivity(WDynamicActivity.class, in).setup().get();
		Fixture.until(() -> button(form, "拍照") != null);
		button(form, "拍照").performClick();
		// At this point the Locator was reset in logIn and placeDevice has not run, so there is no
		// fix and the tap must only show this toast.
		assertEquals("获取定位数据失败，不能拍照！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		placeDevice();
		button(form, "拍照").performClick();
		// getNextStartedActivity consumes the intent, so the following tap's result is checked
		// separately from the refused first tap.
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
		PictureActivity a = Robolectric.buildActivity(PictureActivity.class, next).setup().get();
		File file = takePhoto(a);
		Cursor c = image(file);
		assertEquals(sample, c.getString(c.getColumnIndex("MaterialGuiD")));
		assertEquals("张三", c.getString(c.getColumnIndex("TakePerson")));
		// A tolerance of 1e-4 degrees allows for the stored value being rounded or converted as a
		// float.
		assertEquals(39.925, c.getDouble(c.getColumnIndex("Latitude")), 1e-4);
		assertEquals(116.404, c.getDouble(c.getColumnIndex("Longitude")), 1e-4);
		assertFalse(c.getString(c.getColumnIndex("PosTime")).isEmpty());
		assertFalse(c.getString(c.getColumnIndex("TakeTime")).isEmpty());
		c.close();
		String text = row(a, 0).getText().toString();
		assertTrue(text, text.startsWith("HNT-001\n未发送\n距离："));
		// (?s) lets .* run across the newlines in the row text, and the group keeps the digits
		// before 米; for example "HNT-001\n未发送\n距离：1113米" gives 1113. The accepted range of 1110 to
		// 1116 brackets the roughly 1113 m between the fix and the project point.
		int metres = Integer.parseInt(text.replaceAll("(?s).*距离：(\\d+)米", "$1").trim());
		assertTrue(text, metres >= 1110 && metres <= 1116);
	}

	@Test
	public void uploadMarksSentAndServerHoldsTheFileUnderTheSample() throws Exception {
		PictureActivity a = open();
		File file = takePhoto(a);
		// A newly taken photo starts checked, so the upload click covers it without ticking it
		// first.
		assertTrue(row(a, 0).isChecked());
		a.findViewById(R.id.bt_pictureupload).performClick();
		Fixture.until(() -> row(a, 0).getText().toString().contains("已发送"));
		assertEquals(1, isSend(file));
		// Once sent, the row's CheckBox is disabled.
		assertFalse(row(a, 0).isEnabled());
		Map<String, String> pic = Fixture.server().data.find("pictures", "dataGuid", sample);
		// The server stores the file's MD5 as its name. BigInteger(1, …) reads the digest as
		// positive, so no minus sign appears, and %032x zero-pads to the full 32 hex digits; for
		// example, a digest starting with byte 0x0a keeps its leading 0.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
		assertEquals(md5, pic.get("name"));
		assertEquals("见证取样", pic.get("MaterialType"));
		assertEquals("张三", pic.get("oper"));
		assertEquals("手机", pic.get("AttachmentsCategories"));
		// Size is compared as the decimal string of the file's byte length.
		assertEquals(String.valueOf(file.length()), pic.get("size"));
	}

	@Test
	public void deleteRemovesUnsentPhotoFromListTableAndDisk() throws Exception {
		PictureActivity a = open();
		File file = takePhoto(a);
		a.findViewById(R.id.bt_picturedelete).performClick();
		// No wait is needed here: the list, the table row and the file are already gone when the
		// click returns.
		assertEquals(0, list(a).getAdapter().getCount());
		assertNull(image(file));
		assertFalse(file.exists());
	}

	@Test
	public void failedUploadLeavesPhotoUnsentAndSaysSo() throws Exception {
		// Port 0 lets the OS choose a free port; stopping the server at once leaves an address
		// that nothing listens on.
		Server stopped = Server.start(0);
		stopped.stop();
		// Keeps the live stub as the first address and gives the stopped server's address as the
		// second, so the upload cannot connect while the rest of the setup still reaches the stub.
		ConfigInfoReader.Instance(ctx).save(Fixture.server().address(), stopped.address());
		PictureActivity a = open();
		File file = takePhoto(a);
		a.findViewById(R.id.bt_pictureupload).performClick();
		// Waits for any toast, because the failure is reported only through its text.
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("错误："));
		assertEquals(0, isSend(file));
		assertTrue(row(a, 0).getText().toString().contains("未发送"));
	}
}
