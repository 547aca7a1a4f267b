/*
 * Tests the witness lists: ProjectsListActivity with its waiting counts, WitnessTabActivity's 待见证
 * and 已见证 tabs with their paging, the view-sample screen with its QR code, and the two tile
 * screens that subclass WitnessTabActivity. The WFragment1 found in witness_content holds the
 * shown list, and the tests call its onScroll directly to ask for later pages. The last tests
 * check a tab whose pages fail after the user left, a reload after a form returns OK, and a second
 * start that lacks the project point.
 */
package com.example.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.textapp.ProjectsListActivity;
import com.example.textapp.R;
import com.example.textapp.ViewSampleActivity;
import com.example.textapp.WFragment1;
import com.example.textapp.WitnessSampleMgeTabActivity;
import com.example.textapp.WitnessSampleWallActivity;
import com.example.textapp.WitnessTabActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WitnessListTest extends WitnessFlow {

	@Test
	public void chooseProjectThenWaitingAndWitnessedListsPageByTen() {
		// Twelve waiting samples in p1a, taken 0 to 11 hours ago, more than one page of ten.
		for (int i = 0; i < 12; i++) {
			addSample("w-page" + i, "p1a", "砂浆抗压", i);
		}
		ProjectsListActivity a = Robolectric.setupActivity(ProjectsListActivity.class);
		ListView projects = (ListView) a.findViewById(R.id.lv_projects);
		Fixture.until(() -> projects.getAdapter().getCount() == 4);
		// p1 with its child p1a under it, p2, p3; counts are the samples waiting for a witness
		ViewGroup child = (ViewGroup) projects.getAdapter().getView(1, null, projects);
		assertTrue(((TextView) child.findViewById(R.id.tv_projectname)).getText().toString().endsWith("阳光花园一期地下车库"));
		// All twelve samples just added count as waiting for p1a.
		assertEquals("未见证：12", ((TextView) child.findViewById(R.id.tv_projectcount)).getText().toString());
		ViewGroup p1 = (ViewGroup) projects.getAdapter().getView(0, null, projects);
		assertEquals("未见证：3", ((TextView) p1.findViewById(R.id.tv_projectcount)).getText().toString());

		// Position 1 is the child project p1a, whose intent carries its own id and its own point.
		projects.performItemClick(null, 1, 1);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals("p1a", in.getStringExtra("projectId"));
		assertEquals("116.406,39.916", in.getStringExtra("BaiduPoint"));
		WitnessTabActivity tab = open(WitnessTabActivity.class, in);
		assertEquals("阳光花园一期地下车库", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		ListView lv = list(tab);
		// the list asks for page 2 when the user scrolls to its end, and no page 3
		WFragment1 f = (WFragment1) tab.getSupportFragmentManager().findFragmentById(R.id.witness_content);
		// With first 0 and visible equal to the total, the last row is in view, which asks for
		// page 2; page 2 brings the count from ten to 12.
		f.onScroll(lv, 0, lv.getAdapter().getCount(), lv.getAdapter().getCount());
		Fixture.until(() -> lv.getAdapter().getCount() == 12);
		// 2 + 10 = 12 reaches the end again, and the count staying at 12 shows no page 3 was
		// added.
		f.onScroll(lv, 2, 10, 12);
		Fixture.until(() -> true);
		List<String> ids = ids(lv);
		assertEquals(12, ids.size());
		assertEquals("w-page0", ids.get(0));
		assertTrue(ids.contains("w-page11"));

		// 已见证 of p1 by touch (a disabled button takes none): s4 only, so its empty view hides
		WitnessTabActivity w = tab("p1", "阳光花园一期", P1);
		// The tab already shown has its button disabled.
		assertFalse(w.findViewById(R.id.bt_tab1).isEnabled());
		ShadowView.clickOn(w.findViewById(R.id.bt_tab2));
		Fixture.until(() -> true);
		ListView done = list(w);
		assertEquals(List.of("s4"), ids(done));
		// The empty view hides because the list has a row.
		assertEquals(View.GONE, w.findViewById(R.id.f2_empty).getVisibility());
		TextView witnesser = (TextView) done.getAdapter().getView(0, null, done).findViewById(R.id.tv_witnesser2_w);
		// The 已见证 row names the person who witnessed it.
		assertEquals("王五", witnesser.getText().toString());
		assertFalse(w.findViewById(R.id.bt_tab2).isEnabled());
		ShadowView.clickOn(w.findViewById(R.id.bt_tab1));
		Fixture.until(() -> ids(list(w)).contains("s1"));
	}

	@Test
	public void viewSampleShowsFieldsAndQrCode() throws Exception {
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		Intent in = choose(tab, "s1", "查看样品信息");
		// The intent to the view screen carries the sample's name.
		assertEquals("C30混凝土", in.getStringExtra("sampleName"));
		Activity v = next(in, ViewSampleActivity.class);
		Fixture.until(() -> text(v, "设计等级") != null);
		assertTrue(text(v, "设计等级").getText().toString().contains("C30"));
		// Of the images on screen, the QR code is the one whose bitmap is 300 px wide.
		ImageView img = (ImageView) find(v.getWindow().getDecorView(), x -> x instanceof ImageView && ((ImageView) x).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) x).getDrawable()).getBitmap().getWidth() == 300);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The pixels are read into an ARGB array and decoded with ZXing's QR reader.
		String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("project:p1,sample:s1,num:2", qr);
	}

	@Test
	public void deliveryAndWallTilesListSamplesOfAllProjects() {
		for (Class<? extends WitnessTabActivity> c : List.of(WitnessSampleMgeTabActivity.class, WitnessSampleWallActivity.class)) {
			// TabIndex is reset so each screen in the loop starts from the same tab index.
			AppData.TabIndex = 0;
			WitnessTabActivity a = Robolectric.setupActivity(c);
			List<String> waiting = ids(list(a));
			// s1 and s16 both listed shows these screens are not limited to one project.
			assertTrue(waiting.contains("s1") && waiting.contains("s16"));
			a.findViewById(R.id.bt_tab2).performClick();
			Fixture.until(() -> ids(list(a)).contains("s13"));
			assertTrue(ids(list(a)).contains("s4"));
			// Nothing in these screens has set RESULT_OK.
			assertFalse(shadowOf(a).getResultCode() == Activity.RESULT_OK);
		}
		assertEquals("见证送样", ((TextView) Robolectric.setupActivity(WitnessSampleMgeTabActivity.class).findViewById(R.id.tv_title)).getText().toString());
	}

	/** Pages that fail after the user switched tabs and left the screen are told, without a crash. */
	@Test
	public void failedPagesAfterLeavingAreToldWithoutACrash() {
		((AppData) ctx).getLoginUser().setCode("expired");
		ActivityController<WitnessTabActivity> c;
		// the server reads the session only once the user has gone
		synchronized (Fixture.server().data) {
			// The screen is built inside the lock, so its page requests cannot be answered yet.
			c = Robolectric.buildActivity(WitnessTabActivity.class, new Intent(ctx, WitnessTabActivity.class)
					.putExtra("projectId", "p1").putExtra("projectName", "阳光花园一期").putExtra("BaiduPoint", P1)).setup();
			ShadowView.clickOn(c.get().findViewById(R.id.bt_tab2));
			Fixture.until(() -> true);
			// The screen is gone before the server can answer; the failures arrive afterwards.
			c.pause().stop().destroy();
		}
		// Two toasts are expected, one for each page asked for inside the lock: 待见证 at setup and
		// 已见证 after the tap.
		Fixture.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("获取数据失败！登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** A form returning OK on request 100 reloads the list in place; a second start keeps the project point. */
	@Test
	public void tabReloadsWithoutPilingUpAndKeepsThePoint() {
		Intent in = new Intent(ctx, WitnessTabActivity.class).putExtra("projectId", "p1").putExtra("projectName", "阳光花园一期")
				.putExtra("BaiduPoint", P1);
		ActivityController<WitnessTabActivity> c = Robolectric.buildActivity(WitnessTabActivity.class, in).setup();
		WitnessTabActivity tab = c.get();
		// The form is never opened; its intent is only used to hand the tab a result.
		Intent form = choose(tab, "s2", "见证取样");
		// Marking s2 witnessed on the server makes the reload drop it from 待见证.
		sample("s2").put("Witness", "1");
		shadowOf(tab).receiveResult(form, Activity.RESULT_OK, null);
		Fixture.until(() -> !ids(list(tab)).contains("s2") && ids(list(tab)).contains("s1"));
		ViewGroup content = (ViewGroup) tab.findViewById(R.id.witness_content);
		// One child shows the reload replaced the list's fragment instead of stacking another.
		assertEquals(1, content.getChildCount());

		// The second start has no BaiduPoint extra.
		Intent again = new Intent(ctx, WitnessTabActivity.class).putExtra("projectId", "p1").putExtra("projectName", "阳光花园一期");
		c.newIntent(again);
		Fixture.until(() -> true);
		WFragment1 f = (WFragment1) tab.getSupportFragmentManager().findFragmentById(R.id.witness_content);
		// The fragment still holds P1 from the first start.
		assertEquals(P1, f.getArguments().getString("BaiduPoint"));
		assertEquals(1, content.getChildCount());
	}
}
