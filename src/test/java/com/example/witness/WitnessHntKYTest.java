/*
 * Tests WitnessSampleHntKYActivity, the fixed form a 混凝土抗压 sample opens from the 待见证 list, with
 * its building and floor spinners. The @Before and @After pair switches Robolectric to device-like
 * spinner selection, so each selection has to be waited for, as select does. form waits for the
 * building spinner's adapter and lets the position manager poll, and finish presses bt_finish and
 * returns the dialog's message. The tests cover a far and a future sample, a recreated form
 * restoring its saved floors, a project without buildings, and a full run of binding, IC card,
 * photograph and witness, checked against server rows and the local WitnessSample table.
 */
package com.example.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Fixture;
import com.example.database.DataBase;
import com.example.photo.MediaScanStandIn;
import com.example.textapp.PictureActivity;
import com.example.textapp.R;
import com.example.textapp.SupervisionICCodeActivity;
import com.example.textapp.WitnessSampleHntKYActivity;
import com.example.textapp.WitnessTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A 混凝土抗压 sample is witnessed on its own fixed form. */
@RunWith(RobolectricTestRunner.class)
public class WitnessHntKYTest extends WitnessFlow {

	/** A device tells the listener of a spinner's selection at its next layout, not inside setSelection. */
	@Before
	public void deviceSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		// System properties are shared by the whole JVM, so clearing this one keeps later test
		// classes on Robolectric's default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	WitnessSampleHntKYActivity form(WitnessTabActivity tab, String sampleId) {
		WitnessSampleHntKYActivity a = next(choose(tab, sampleId, "见证取样"), WitnessSampleHntKYActivity.class);
		// The building spinner gets its adapter once the project's buildings have loaded, which
		// marks the form as ready.
		Fixture.until(() -> ((Spinner) a.findViewById(R.id.hntky_sp_ldh)).getAdapter() != null);
		// Idling lets the position manager take its first fix before bt_finish is pressed.
		tick();
		return a;
	}

	static TextView finish(WitnessSampleHntKYActivity a) {
		// The reset makes a null result mean that this press opened no dialog.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.bt_finish).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : (TextView) d.findViewById(R.id.MessageText);
	}

	@Test
	public void farIsRedAndAFutureSampleIsRefused() {
		addSample("w-hfar", "p1", "混凝土抗压", 2);
		// Three hours ahead, so the sampling time lies after the witness time.
		addSample("w-hfuture", "p1", "混凝土抗压", -3);
		// About 8.2 km east of P1, far enough for the message to turn red.
		placeDevice(116.5, 39.915);
		List<Throwable> crashes = Fixture.crashes();
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		TextView msg = finish(form(tab, "w-hfar"));
		assertEquals(Color.RED, msg.getCurrentTextColor());
		// The future sample opens no dialog; a toast refuses it instead.
		assertNull(finish(form(tab, "w-hfuture")));
		assertEquals("见证取样时间不能小于取样时间", ShadowToast.getTextOfLatestToast());
		Fixture.assertCrashHandedOn(crashes);
	}

	/** Turned sideways, the form loads the sample again and opens on its saved building and floors. */
	@Test
	public void aTurnedFormOpensOnTheSavedFloorsAgain() {
		// The seed sample's data holds 1#楼 and the floors checked after the turn.
		addSample("w-hturn", "p1", "混凝土抗压", 2).put("State", "1");
		Intent in = choose(tab("p1", "阳光花园一期", P1), "w-hturn", "见证取样");
		// A controller is kept so the activity can be recreated.
		ActivityController<WitnessSampleHntKYActivity> c = Robolectric.buildActivity(WitnessSampleHntKYActivity.class, in).setup();
		// The slab-floor spinner reaching the saved 4梁板 shows the first load has finished before
		// the turn.
		Fixture.until(() -> "4梁板".equals(String.valueOf(spinner(c.get(), R.id.hntky_sp_lbcs).getSelectedItem())));
		// recreate destroys and rebuilds the activity as a rotation would; c.get() then returns
		// the new instance, so the old one must not be used afterwards.
		c.recreate();
		WitnessSampleHntKYActivity a = c.get();
		// The rebuilt form loads again, so its spinners are waited for and the position manager is
		// allowed to poll.
		Fixture.until(() -> spinner(a, R.id.hntky_sp_lbcs).getAdapter() != null);
		tick();
		assertEquals("1#楼", spinner(a, R.id.hntky_sp_ldh).getSelectedItem());
		assertEquals("3墙柱", spinner(a, R.id.hntky_sp_qzcs).getSelectedItem());
		assertEquals("4梁板", spinner(a, R.id.hntky_sp_lbcs).getSelectedItem());
	}

	/** A project without buildings: binding asks for one until the part is typed under 其他, and a future sampling date is refused. */
	@Test
	public void withoutBuildingsThePartIsTypedUnderOther() {
		// p1a is a project whose building list is empty, as the next assertion shows.
		addSample("w-hnobuild", "p1a", "混凝土抗压", 2).put("State", "1");
		WitnessSampleHntKYActivity a = form(tab("p1a", "阳光花园一期地下车库", P1), "w-hnobuild");
		assertEquals(0, spinner(a, R.id.hntky_sp_ldh).getAdapter().getCount());
		// Binding with no building is refused.
		a.findViewById(R.id.bt_bindcode).performClick();
		assertEquals("楼栋名称不能为空！", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.hntky_cb_qt)).setChecked(true);
		((EditText) a.findViewById(R.id.hntky_edt_qt)).setText("车库顶板");
		EditText date = (EditText) a.findViewById(R.id.hntky_edt_qyrq);
		// The original sampling date is kept so it can be restored after the refused try.
		String taken = date.getText().toString();
		// 86400000 ms is one day, so the field holds tomorrow's date in its yyyy-MM-dd HH:mm
		// format.
		date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)));
		a.findViewById(R.id.bt_bindcode).performClick();
		assertEquals("取样时间不能大于当前时间!", ShadowToast.getTextOfLatestToast());
		// With the date restored, binding opens the chooser, and item 0 starts the code screen.
		date.setText(taken);
		a.findViewById(R.id.bt_bindcode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String xml = shadowOf(a).getNextStartedActivity().getStringExtra("sampleData");
		// The typed part becomes 工程部位, and 是否其他 records that 其他 was used.
		assertTrue(xml, xml.contains("<工程部位>车库顶板</工程部位>") && xml.contains("<是否其他>true</是否其他>"));
	}

	static Spinner spinner(WitnessSampleHntKYActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Every item whose text matches is selected in turn, so with duplicates the last one wins.
	 */
	static void select(WitnessSampleHntKYActivity a, int id, String item) {
		Spinner sp = spinner(a, id);
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (item.equals(sp.getAdapter().getItem(i).toString())) {
				sp.setSelection(i);
			}
		}
		// With device-like spinners the selection is reported at the next layout, so the wait is
		// needed before the next step reads it.
		Fixture.until(() -> item.equals(String.valueOf(sp.getSelectedItem())));
	}

	/** A sample saved on 2#楼 opens on it; what the user picks is bound, photographed, then witnessed. */
	@Test
	public void bindPhotographAndWitnessTheFloorsPicked() throws Exception {
		Map<String, String> s = addSample("w-hbind", "p1", "混凝土抗压", 2);
		s.put("State", "1");
		// The building, slab floor label, slab floor number and building id in the data are all
		// changed, so the saved sample points at 2#楼, 2梁板 and b2.
		s.put("Data", s.get("Data").replace("1#楼", "2#楼").replace("4梁板", "2梁板").replace("<梁板层数>4", "<梁板层数>2").replace(">b1<", ">b2<"));
		// The device sits exactly on P1, so the witness at the end is near and shown in black.
		placeDevice(116.404, 39.915);
		MediaScanStandIn.install();
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		WitnessSampleHntKYActivity a = form(tab, "w-hbind");
		// The form opens on the saved 2#楼 and 2梁板, not on the first items of the spinners.
		Fixture.until(() -> "2梁板".equals(String.valueOf(spinner(a, R.id.hntky_sp_lbcs).getSelectedItem())));
		assertEquals("2#楼", spinner(a, R.id.hntky_sp_ldh).getSelectedItem());
		((EditText) a.findViewById(R.id.hntky_edt_ypmc)).setText("C30试块");
		// Each select waits for its choice, so the later spinners see the building picked before
		// them.
		select(a, R.id.hntky_sp_jgmsl, "1");
		select(a, R.id.hntky_sp_ldh, "1#楼");
		select(a, R.id.hntky_sp_qzcs, "-1墙柱");
		select(a, R.id.hntky_sp_lbcs, "5梁板");
		a.findViewById(R.id.bt_bindcode).performClick();
		// Item 1 of the binding chooser; its intent is then run in SupervisionICCodeActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent in = shadowOf(a).getNextStartedActivity();
		// The picks 1#楼, -1墙柱 and 5梁板 join into "1#楼-(-1墙柱)-(5梁板)", the floors are also kept as
		// the bare numbers -1 and 5, the building id follows the pick back to b1, and 设计等级 C30
		// comes from the seed.
		for (String node : new String[] { "<工程部位>1#楼-(-1墙柱)-(5梁板)</工程部位>", "<墙柱层数>-1</墙柱层数>", "<梁板层数>5</梁板层数>",
				"<楼栋标识符>b1</楼栋标识符>", "<设计等级>C30</设计等级>" }) {
			assertTrue(in.getStringExtra("sampleData"), in.getStringExtra("sampleData").contains(node));
		}

		// an IC card, 绑定监管码, then on to the photos
		ActivityController<SupervisionICCodeActivity> ic = Robolectric.buildActivity(SupervisionICCodeActivity.class, in).setup();
		// newIntent hands the running screen an NFC tag-discovered intent carrying a card id, as a
		// card read would.
		ic.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] { 4, -95, -78, -61, 1 }));
		Button bind = (Button) ic.get().findViewById(R.id.bt_scancode);
		// The button reads 绑定监管码 once the card has been taken in.
		Fixture.until(() -> "绑定监管码".equals(bind.getText().toString()));
		bind.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> "监管码绑定成功，现在进入拍照页面吗？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Once binding succeeds the server row is in State 3, awaiting photos.
		assertEquals("3", sample("w-hbind").get("State"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog finishes the IC screen and starts the photo screen.
		Fixture.until(() -> ic.get().isFinishing());
		PictureActivity photos = next(shadowOf(ic.get()).getNextStartedActivity(), PictureActivity.class);
		// The title joins the project name and the sample's name.
		assertEquals("阳光花园一期 C30混凝土", ((TextView) photos.findViewById(R.id.tv_picturetitle)).getText().toString());
		photos.findViewById(R.id.bt_picturetake).performClick();
		// Fixture.camera returns a shot for the capture the take button started, and the list then
		// holds one photo.
		Fixture.camera(photos);
		Fixture.until(() -> ((ListView) photos.findViewById(R.id.lv_picture)).getCount() == 1);
		photos.findViewById(R.id.bt_pictureupload).performClick();
		// The upload moves the sample back to State 2, so it can be witnessed.
		Fixture.until(() -> "2".equals(sample("w-hbind").get("State")));
		// The local WitnessSample row records the material type; try-with-resources closes the
		// cursor.
		try (Cursor c = DataBase.getInstance(ctx).getReadableDatabase().rawQuery("select MaterialType from WitnessSample where Guid='w-hbind'", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("混凝土抗压", c.getString(0));
		}

		// back in the list the row shows the bound name and may be witnessed
		shadowOf(tab).receiveResult(new Intent(tab, WitnessSampleHntKYActivity.class), Activity.RESULT_OK, null);
		Fixture.until(() -> {
			ListView lv = list(tab);
			// The row is built with getView at the sample's position, since it may not be laid out
			// in the ListView.
			View row = lv.getAdapter().getView(ids(lv).indexOf("w-hbind"), null, lv);
			return ((TextView) row.findViewById(R.id.tv_samplename2)).getText().toString().contains("C30试块")
					&& "拍照或见证".equals(((TextView) row.findViewById(R.id.tv_state2)).getText().toString());
		});
		WitnessSampleHntKYActivity w = form(tab, "w-hbind");
		// After binding and photos, bt_finish is enabled.
		assertTrue(w.findViewById(R.id.bt_finish).isEnabled());
		TextView msg = finish(w);
		assertTrue(msg.getText().toString(), msg.getText().toString().contains("偏离距离："));
		assertEquals(Color.BLACK, msg.getCurrentTextColor());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("见证"));
		// The sample was taken two hours ago, so the time since sampling reads 2.0.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("见证成功!距取样时间：2.0"));
		assertEquals("1", sample("w-hbind").get("Witness"));
		assertEquals(WitnessTabActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
