/*
 * Tests the main menu, whose tiles are filled from the permissions the server returns after login.
 * Each filled tile keeps in its tag the Intent it starts and shows the icon named by that Intent's
 * "id" extra. The helpers read those tags to learn which screens a user may open, tap a tile, and
 * wait for any pre-check's progress dialog to close before reading what was started.
 */
package com.example.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.SampleMgeActivityCapture;
import com.example.textapp.ManageActivity;
import com.example.textapp.R;
import com.example.textapp.SceneTaskListActivity;
import com.example.textapp.ViewSampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageMenuTest extends MenuFlow {
	/**
	 * Slot order of the twelve tiles; tiles() walks this array, so positions in its list line up
	 * with indices here.
	 */
	static final int[] TILES = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6,
			R.id.img_i7, R.id.img_i8, R.id.img_i9, R.id.img_i10, R.id.img_i11, R.id.img_i12 };

	/** The menu of the logged-in user once its permissions arrived. */
	public static ManageActivity menu() {
		ManageActivity a = Robolectric.setupActivity(ManageActivity.class);
		// Ends on either outcome: a tag on the first tile means permissions were applied, and a
		// toast covers the refused case, where the first tile stays untagged.
		Fixture.until(() -> a.findViewById(R.id.img_i1).getTag() != null || ShadowToast.getLatestToast() != null);
		return a;
	}

	/** The screens the filled tiles open, by simple class name. */
	static List<String> tiles(ManageActivity a) {
		List<String> t = new ArrayList<String>();
		for (int id : TILES) {
			ImageButton b = (ImageButton) a.findViewById(id);
			Intent in = (Intent) b.getTag();
			if (in != null) {
				// The icon shown must come from the resource the Intent carries as "id", so a tile
				// cannot show one screen's icon and open another.
				assertEquals(in.getIntExtra("id", 0), shadowOf(b.getDrawable()).getCreatedFromResId());
				// Keeps only the text after the last dot, turning a full or relative class name
				// into the simple one.
				t.add(in.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			}
		}
		return t;
	}

	/** Taps the tile that opens screen; returns what was started (after any pre-check). */
	public static Intent tap(ManageActivity a, String screen) {
		// Index i of the filled-tile list is used as slot i, which holds only while the filled
		// tiles take the leading slots without gaps; a screen that is not listed gives -1 and an
		// out-of-bounds failure.
		int i = tiles(a).indexOf(screen);
		a.findViewById(TILES[i]).performClick();
		Fixture.until(() -> !a.getProgressDialog().isShowing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tilesFollowTheUsersCodesAndOpenTheirScreens() throws Exception {
		login("zhangsan");
		ManageActivity a = menu();
		// Two tiles open WitnessSampleWallActivity, so a lookup by name through tap reaches only
		// the first of them.
		List<String> all = Arrays.asList("ProjectsListActivity", "MipcaActivityCapture", "DeviceListActivity",
				"SceneTaskListActivity", "SampleMgeActivityCapture", "DetectUnitSampleRegTabActivity",
				"WitnessSampleMgeTabActivity", "WitnessSampleWallActivity", "WitnessSampleWallActivity",
				"FoundationProjectListActivity", "LeakProjectListActivity", "LeakMgeTaskListActivity");
		assertEquals(all, tiles(a));
		for (int i = 0; i < TILES.length; i++) {
			a.findViewById(TILES[i]).performClick();
			Fixture.until(() -> !a.getProgressDialog().isShowing());
			ShadowActivity.IntentForResult in = shadowOf(a).getNextStartedActivityForResult();
			assertTrue(in.intent.getComponent().getClassName().endsWith("." + all.get(i)));
			// Every tile is started for a result with request code 1.
			assertEquals(1, in.requestCode);
		}
		a.findViewById(R.id.img_manageback).performClick();
		assertTrue(a.isFinishing());

		// A second user gets only four of the twelve screens.
		login("lisi");
		assertEquals(Arrays.asList("MipcaActivityCapture", "WitnessSampleMgeTabActivity",
				"FoundationProjectListActivity", "LeakProjectListActivity"), tiles(menu()));
	}

	@Test
	public void refusedRightsShowTheServersMessage() throws Exception {
		login("zhangsan");
		((AppData) ctx).getLoginUser().setCode("expired");
		// The login code set just above is one the server refuses, so the permission request
		// fails, its message is shown as a toast, and no tile is filled.
		ManageActivity a = menu();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), tiles(a));
	}

	@Test
	public void preChecksBlockWarnOrPass() throws Exception {
		// Each row gives a user and the toast expected from both enterprise pre-checks, null
		// meaning none; a warning still lets the screen start, while the expired case blocks it.
		String[][] cases = { // user, toast of 样本管理/委托登记 (CheckEnterprise)
				{ "zhangsan", null }, { "wangwu", "企业资质将于30天内到期，请及时办理延续" }, { "zhaoliu", "企业资质已过期，不能办理此业务" } };
		for (String[] c : cases) {
			login(c[0]);
			ShadowToast.reset();
			ManageActivity a = menu();
			for (String screen : new String[] { "SampleMgeActivityCapture", "DetectUnitSampleRegTabActivity" }) {
				Intent in = tap(a, screen);
				assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
				assertEquals(c[0], !c[0].equals("zhaoliu"), in != null);
				ShadowToast.reset();
			}
			// The scene-task check blocks the same user as the expired enterprise, but with its
			// own toast.
			Intent in = tap(a, "SceneTaskListActivity");
			assertEquals(c[0], !c[0].equals("zhaoliu"), in != null);
			if (in == null) {
				assertEquals("您已被列入禁止执业人员名单，不能进行现场检查", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void qrScanReturnsTheTextAndTheMenuShowsOrOpensIt() throws Exception {
		login("zhangsan");
		ManageActivity a = menu();
		Intent started = tap(a, "MipcaActivityCapture");
		MipcaActivityCapture c = scan(MipcaActivityCapture.class, started, "http://example.com/q?a=1");
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		assertEquals("http://example.com/q?a=1", result.getStringExtra("result"));
		// The scanned text is fed back as the menu's activity result; text that parses as a web
		// address is opened with ACTION_VIEW, while other text is only toasted.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/q?a=1"), view.getData());

		started = tap(a, "MipcaActivityCapture");
		c = scan(MipcaActivityCapture.class, started, "监管码JG100001");
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("监管码JG100001", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sampleScanOpensTheSampleAndRefusesOtherText() throws Exception {
		login("zhangsan");
		ManageActivity a = menu();
		Intent started = tap(a, "SampleMgeActivityCapture");
		SampleMgeActivityCapture c = scan(SampleMgeActivityCapture.class, started, "http://example.com");
		assertEquals("不是样品二维码：http://example.com", ((TextView) c.findViewById(R.id.tv_capturehint)).getText());
		assertFalse(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());

		// A new capture screen is built from the same Intent; text in the project, sample and
		// count form opens the sample directly and finishes without RESULT_OK.
		c = scan(SampleMgeActivityCapture.class, started, "project:p1,sample:s1,num:3");
		Intent view = shadowOf(c).getNextStartedActivity();
		assertEquals("p1", view.getStringExtra("projectId"));
		assertTrue(c.isFinishing());
		assertTrue(shadowOf(c).getResultCode() != Activity.RESULT_OK);
		ViewSampleActivity v = Robolectric.buildActivity(ViewSampleActivity.class, view).setup().get();
		Fixture.until(() -> v.findViewById(R.id.tabtitle) != null);
		assertEquals("s1", ((TextView) v.findViewById(R.id.tabtitle)).getText());
		assertTrue(shows(v.getWindow().getDecorView(), "：C30混凝土"));
	}

	@Test
	public void sceneTaskShowsItsTitleAndGoesBack() throws Exception {
		login("zhangsan");
		Activity screen = Robolectric.buildActivity(SceneTaskListActivity.class, tap(menu(), "SceneTaskListActivity")).setup().get();
		assertEquals("现场检查", ((TextView) screen.findViewById(R.id.tabtitle)).getText());
		screen.findViewById(R.id.img_tabback).performClick();
		assertTrue(screen.isFinishing());
	}
}
