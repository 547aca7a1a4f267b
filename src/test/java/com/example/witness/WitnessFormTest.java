/*
 * Tests the generic witness form WDynamicActivity, reached from a project's 待见证 list through the
 * 见证取样 entry of a row's choice dialog. Each test seeds a sample row with addSample; the witnessing
 * tests place the device before the form starts, and form lets the position manager poll before
 * 见证完成 is pressed. The confirmation dialog shows the distance from the project point in black or
 * red, and its OK sends the witness to the server, whose rows the tests read back. The binding
 * tests instead check the sample XML handed on to the code screens and the values the form keeps
 * or adds.
 */
package com.example.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.EntryMaterialListActivity;
import com.example.textapp.R;
import com.example.textapp.SupervisionCodeActivity;
import com.example.textapp.WDynamicActivity;
import com.example.textapp.WitnessTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WitnessFormTest extends WitnessFlow {

	/** Opens the witness form of the sample from the 待见证 list of p1. */
	WDynamicActivity form(WitnessTabActivity tab, String sampleId) {
		// choose returns the Intent started from the row's dialog; next checks that it targets
		// WDynamicActivity before building it.
		WDynamicActivity a = next(choose(tab, sampleId, "见证取样"), WDynamicActivity.class);
		// The form's controls are built only after its definition loads, so the button's
		// appearance shows the form is ready.
		Fixture.until(() -> button(a, "见证完成") != null);
		// Idling 200 ms lets the position manager's first poll, at 50 ms, run, so 见证完成 has a
		// position to measure from.
		tick();
		return a;
	}

	/** Presses 见证完成 and returns the dialog's message (null when none opened). */
	static TextView finish(Activity a) {
		// Resetting drops earlier dialogs, so a null from getLatestAlertDialog means this press
		// opened none rather than returning an older dialog.
		ShadowAlertDialog.reset();
		button(a, "见证完成").performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// MessageText is the view whose text and colour the tests check.
		return d == null ? null : (TextView) d.findViewById(R.id.MessageText);
	}

	@Test
	public void witnessNearThePointMovesTheSampleToWitnessed() {
		addSample("w-near", "p1", "砂浆抗压", 1);
		// The device is 0.0001° east and north of P1: about 8.5 m east and 11 m north, some 14 m
		// in all, under the 50 m checked later.
		placeDevice(116.4041, 39.9151);
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		WDynamicActivity a = form(tab, "w-near");
		TextView msg = finish(a);
		// The message names the position and then the distance in metres, with or without
		// decimals.
		assertTrue(msg.getText().toString(), msg.getText().toString().matches("见证取样位置：.*，偏离距离：\\d+(\\.\\d+)?米。.*"));
		// A near witness is shown in black; the far test below expects red.
		assertEquals(Color.BLACK, msg.getCurrentTextColor());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("见证"));
		// The sample was taken one hour ago, so the time since sampling reads 1.0.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("见证成功!距取样时间：1.0"));
		assertEquals("1", sample("w-near").get("Witness"));
		assertEquals("张三", sample("w-near").get("WitnessOper"));
		// The server stores the measured distance with the witness.
		assertTrue(Double.parseDouble(sample("w-near").get("Distance")) < 50);
		assertEquals(WitnessTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// the list reloads on the form's OK: the sample is in 已见证
		shadowOf(tab).receiveResult(new Intent(tab, WDynamicActivity.class), Activity.RESULT_OK, null);
		// The reload must drop the sample from 待见证 before switching tabs, or the 已见证 check could
		// run against the old list.
		Fixture.until(() -> !ids(list(tab)).contains("w-near"));
		// bt_tab2 switches the tab to 已见证.
		tab.findViewById(R.id.bt_tab2).performClick();
		Fixture.until(() -> ids(list(tab)).contains("w-near"));
	}

	@Test
	public void farFromThePointIsRedAndAFutureSampleIsRefused() {
		addSample("w-far", "p1", "砂浆抗压", 1);
		// A negative hoursAgo puts the sampling time three hours ahead of now, so any witness now
		// would come before the sampling.
		addSample("w-future", "p1", "砂浆抗压", -3);
		// 116.5 is 0.096° east of P1; at latitude 39.9 that is about 8.2 km, so the distance in
		// metres starts with 8.
		placeDevice(116.5, 39.915);
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		TextView msg = finish(form(tab, "w-far"));
		assertTrue(msg.getText().toString().contains("偏离距离：8"));
		assertEquals(Color.RED, msg.getCurrentTextColor());

		// A future sample gets no confirmation dialog at all; it is refused with a toast.
		assertNull(finish(form(tab, "w-future")));
		assertEquals("见证取样时间不能小于取样时间", ShadowToast.getTextOfLatestToast());
		// Witness stays the empty value addSample gave it, so nothing was sent.
		assertEquals("", sample("w-future").get("Witness"));
	}

	@Test
	public void aSampleWitnessedMeanwhileFails() {
		addSample("w-twice", "p1", "砂浆抗压", 1);
		placeDevice(116.404, 39.915);
		WDynamicActivity a = form(tab("p1", "阳光花园一期", P1), "w-twice");
		finish(a);
		// The row is marked witnessed between the dialog opening and its OK, so the send finds the
		// sample already witnessed.
		sample("w-twice").put("Witness", "1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> "见证失败!样品已见证".equals(ShadowToast.getTextOfLatestToast()));
		// On this failure the form stays open instead of returning to the list.
		assertTrue(!a.isFinishing());
	}

	/** Binding sends the sample XML with the ids the form holds but shows no control for. */
	@Test
	public void bindKeepsValuesWithoutControls() {
		java.util.Map<String, String> s = addSample("w-bind", "p1", "钢筋原材", 1);
		// State 1 is a sample still to be bound, so the form shows 绑定监管码 rather than 见证完成.
		s.put("State", "1");
		// The entry id m1 goes into the data, where the form holds it without a control.
		s.put("Data", s.get("Data").replace("<进场信息标识符></进场信息标识符>", "<进场信息标识符>m1</进场信息标识符>"));
		WDynamicActivity a = next(choose(tab("p1", "阳光花园一期", P1), "w-bind", "见证取样"), WDynamicActivity.class);
		Fixture.until(() -> button(a, "绑定监管码") != null);
		// 代表数量 takes a decimal number from the number keyboard
		EditText amount = (EditText) a.getWindow().getDecorView().findViewWithTag("代表数量");
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, amount.getInputType());
		button(a, "绑定监管码").performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the binding chooser leads to SupervisionCodeActivity, as the next checks show.
		shadowOf(d).clickOnItem(0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertNotNull(in);
		assertEquals(SupervisionCodeActivity.class.getName(), in.getComponent().getClassName());
		assertTrue(in.getStringExtra("sampleData"), in.getStringExtra("sampleData").contains("<进场信息标识符>m1</进场信息标识符>"));
		// 添加生产厂家 comes from the seed sample's data and must also survive.
		assertTrue(in.getStringExtra("sampleData").contains("<添加生产厂家>0</添加生产厂家>"));
	}

	/**
	 * The entry picked through 选择进场信息 is bound, also on a second try after the scan chooser was
	 * left, and so is the state of 增加 that the form adds. The form types 进场信息标识符 as text;
	 * it is still shown as the picker button.
	 */
	@Test
	public void aPickedEntryIsBoundOnEveryTry() {
		// Changing the element on the server makes the form build this field from an EditText
		// definition.
		Fixture.server().data.find("elements", "Guid", "e202").put("Type", "EditText");
		Map<String, String> s = addSample("w-pick", "p1", "钢筋原材", 1);
		s.put("State", "1");
		// With 添加生产厂家 removed from the data, the 0 in the final XML can only come from the form.
		s.put("Data", s.get("Data").replace("<添加生产厂家>0</添加生产厂家>", ""));
		WDynamicActivity a = next(choose(tab("p1", "阳光花园一期", P1), "w-pick", "见证取样"), WDynamicActivity.class);
		Fixture.until(() -> button(a, "绑定监管码") != null);
		button(a, "选择进场信息").performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(EntryMaterialListActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's reply is simulated with entry em1, its material name and supplier.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra(EntryMaterialListActivity.MATGUID, "em1")
				.putExtra(EntryMaterialListActivity.MATNAME, "HRB400钢筋").putExtra(EntryMaterialListActivity.SUPPLIER, "沙钢集团"));
		button(a, "绑定监管码").performClick();
		// The first chooser is cancelled and binding pressed again, to show the pick survives a
		// left chooser.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		button(a, "绑定监管码").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0 of the second chooser starts the code screen whose sampleData is read.
		String xml = shadowOf(a).getNextStartedActivity().getStringExtra("sampleData");
		assertTrue(xml, xml.contains("<进场信息标识符>em1</进场信息标识符>") && xml.contains("<添加生产厂家>0</添加生产厂家>"));
	}

	/** The label of 要求龄期 follows 养护条件; the action bar keeps the form's name. */
	@Test
	public void theAgeLabelFollowsTheCuring() {
		// a 砂浆抗压 form that also asks for 养护条件 and 要求龄期
		for (String guid : new String[] { "e106", "e107" }) {
			// The element rows are copied, not changed, so the forms that own them keep them; only
			// the copies point at f3.
			Map<String, String> e = new LinkedHashMap<String, String>(Fixture.server().data.find("elements", "Guid", guid));
			e.put("FormGuid", "f3");
			Fixture.server().data.table("elements").add(e);
		}
		Map<String, String> s = addSample("w-age", "p1", "砂浆抗压", 1);
		s.put("State", "1");
		// The curing and age values go in before 取样日期, so the form opens on 标准养护 and 28.
		s.put("Data", s.get("Data").replace("<取样日期>", "<养护条件>标准养护</养护条件><要求龄期>28</要求龄期><取样日期>"));
		WDynamicActivity a = next(choose(tab("p1", "阳光花园一期", P1), "w-age", "见证取样"), WDynamicActivity.class);
		Fixture.until(() -> button(a, "绑定监管码") != null);
		// Under 标准养护 the label carries a unit suffix.
		assertEquals("要求龄期（天.℃）", text(a, "要求龄期").getText().toString());
		Spinner curing = (Spinner) find(a.getWindow().getDecorView(), v -> v instanceof Spinner && v.getTag().toString().startsWith("养护条件"));
		// Index 1 is another curing condition, under which the label drops its suffix; the wait
		// covers an update that follows the selection rather than happening inside it.
		curing.setSelection(1);
		Fixture.until(() -> "要求龄期".equals(text(a, "要求龄期").getText().toString()));
		assertEquals("砂浆抗压", ((TextView) a.findViewById(R.id.tabtitle)).getText().toString());
	}
}
