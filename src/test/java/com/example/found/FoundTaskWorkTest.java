/*
 * Tests the fill, stop and change-equipment screens. Each screen is opened from its row button in
 * the task list and checked against the server data after submitting. Fixture.crashes is captured
 * before a screen opens and checked by assertCrashHandedOn right after. Two tests capture the
 * start intents first and only then break the state. In one, the server data is reset. In the
 * other, the login user and addresses in AppData are cleared. They then check that the screens
 * still load, refuse or submit as the assertions require.
 */
package com.example.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.classes.FoundEquip;
import com.example.textapp.FoundEquipActivity;
import com.example.textapp.FoundTaskFillActivity;
import com.example.textapp.FoundTaskListActivity;
import com.example.textapp.FoundTaskStopActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Fill, stop and change equipment: each screen opened from its button in the task list. */
@RunWith(RobolectricTestRunner.class)
public class FoundTaskWorkTest extends FoundFlow {

	@Test
	public void fillBuildsTheFormFromTheServerAndSubmitsItsValues() {
		List<Throwable> crashes = Fixture.crashes();
		FoundTaskFillActivity a = open(FoundTaskFillActivity.class, 0, "t2", R.id.bt_foundTask);
		Fixture.assertCrashHandedOn(crashes);
		LinearLayout form = (LinearLayout) a.findViewById(R.id.taskFillContainer);
		// The form is built from the server's reply into 12 children. Its inputs are then looked
		// up by the numeric view ids 2, 4, 6, 8 and 10.
		Fixture.until(() -> form.getChildCount() == 12);
		Spinner type = (Spinner) form.findViewById(8);
		Spinner diameter = (Spinner) form.findViewById(10);
		// the 桩型 shown on open offers its 桩径
		Fixture.until(() -> diameter.getAdapter() != null);
		assertEquals("300", diameter.getSelectedItem());

		// required fields left empty: the server's answer is shown and the form stays
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) form.findViewById(2)).setText("王工 & 赵工+1 100%");
		((EditText) form.findViewById(4)).setText("12.5");
		((EditText) form.findViewById(6)).setText("8");
		// Choosing the spinner at id 8's second item reloads id 10's choices to two with "800"
		// selected. The settle lets that reply arrive before the counts are read.
		type.setSelection(1);
		settle();
		assertEquals(2, diameter.getAdapter().getCount());
		assertEquals("800", diameter.getSelectedItem());
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String data = row("foundtasks", "t2").get("FillData");
		// Each submitted value must appear inside its own Value element of the stored FillData.
		for (String v : new String[] { "王工 & 赵工+1 100%", "12.5", "8", "灌注桩", "800", "Ⅰ类" }) {
			assertTrue(v, data.contains("<Value>" + v + "</Value>"));
		}
		assertEquals("已完成", row("foundtasks", "t2").get("StateName"));
	}

	@Test
	public void fillWhoseFormFailedToLoadSendsNothing() throws Exception {
		// The intent is taken while still logged in. The reset then clears the server's login
		// before the form is requested.
		Intent in = press(tasks(0), "t2", R.id.bt_foundTask);
		// the server restarted and forgot the login before the form was asked for
		Fixture.server().data.reset();
		FoundTaskFillActivity a = Robolectric.buildActivity(FoundTaskFillActivity.class, in).setup().get();
		Fixture.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
		// After the failed load, submitting sends nothing. The screen stays open and the task
		// keeps its 检测中 state.
		a.findViewById(R.id.btnSubmit).performClick();
		settle();
		assertFalse(a.isFinishing());
		assertEquals("检测中", row("foundtasks", "t2").get("StateName"));
	}

	@Test
	public void stopNeedsReasonAndDetailsThenRecordsTheStop() {
		List<Throwable> crashes = Fixture.crashes();
		FoundTaskStopActivity a = open(FoundTaskStopActivity.class, 0, "t4", R.id.bt_foundTask_stop);
		Fixture.assertCrashHandedOn(crashes);
		View submit = a.findViewById(R.id.btnSubmit);
		// Validation runs in order: the reason is checked first, then the detail, each with its
		// own toast.
		submit.performClick();
		assertEquals("请选择异常原因", ShadowToast.getTextOfLatestToast());
		// The first radio button of the group is the reason chosen. Its text is what the server
		// must store as StopReason.
		RadioButton reason = (RadioButton) ((RadioGroup) a.findViewById(R.id.radioGroup_gender)).getChildAt(0);
		reason.setChecked(true);
		submit.performClick();
		assertEquals("请输入详细说明", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etDetail)).setText("仪器故障 <返厂> & 待修+1 误差5%AB段");
		submit.performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已停止", row("foundtasks", "t4").get("StateName"));
		assertEquals(reason.getText().toString(), row("foundtasks", "t4").get("StopReason"));
		// The detail holds <, >, &, + and %, and must be stored unchanged.
		assertEquals("仪器故障 <返厂> & 待修+1 误差5%AB段", row("foundtasks", "t4").get("StopDetail"));
	}

	@Test
	public void changeEquipmentTakesFreeEquipmentAndNeedsOne() {
		List<Throwable> crashes = Fixture.crashes();
		FoundEquipActivity a = open(FoundEquipActivity.class, 1, "t8", R.id.bt_foundTask_change);
		Fixture.assertCrashHandedOn(crashes);
		ListView lv = (ListView) a.findViewById(R.id.foundequiplist);
		// More than 5 rows are required. The last row holds the submit button; every row before it
		// is an equipment item.
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
		ListAdapter rows = lv.getAdapter();
		// getView with no convertView builds a fresh row, and its submit button is the one clicked
		// each time.
		View submit = rows.getView(rows.getCount() - 1, null, lv).findViewById(R.id.btnSubmit);
		submit.performClick();
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < rows.getCount() - 1; i++) {
			FoundEquip e = (FoundEquip) rows.getItem(i);
			View box = rows.getView(i, null, lv).findViewById(R.id.tv_foundEquipCheck);
			// The check box is hidden for equipment in the 使用中 state and visible otherwise. Only
			// e3's box is clicked.
			assertEquals(e.getGuid(), "使用中".equals(e.getState()) ? View.GONE : View.VISIBLE, box.getVisibility());
			if ("e3".equals(e.getGuid())) {
				box.performClick();
			}
		}
		submit.performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// After submitting, e3 is bound to t8 and e5's TaskGuid is empty.
		assertEquals("t8", row("foundequips", "e3").get("TaskGuid"));
		assertEquals("", row("foundequips", "e5").get("TaskGuid"));
	}

	@Test
	public void screensRecreatedAfterTheAppRestartedUseTheStoredTokenAndAddress() {
		FoundTaskListActivity list = tasks(0);
		Intent fillIn = press(list, "t2", R.id.bt_foundTask);
		Intent stopIn = press(list, "t4", R.id.bt_foundTask_stop);
		// All three intents are taken before AppData is cleared, because taking them needs the
		// login.
		Intent equipIn = press(tasks(1), "t8", R.id.bt_foundTask_change);
		// the system restarted the app while these screens were away: AppData starts empty, the
		// server address and the token stay stored in ConfigInfo
		AppData ad = (AppData) ctx;
		ad.setAddress("");
		ad.setPictrueAddress("");
		ad.setLoginUser(null);

		// The fill screen still loads its 12-child form and gets the server's refusal. This shows
		// the request reached the server without AppData's address or user.
		FoundTaskFillActivity fill = Robolectric.buildActivity(FoundTaskFillActivity.class, fillIn).setup().get();
		LinearLayout form = (LinearLayout) fill.findViewById(R.id.taskFillContainer);
		Fixture.until(() -> form.getChildCount() == 12);
		fill.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());

		FoundTaskStopActivity stop = Robolectric.buildActivity(FoundTaskStopActivity.class, stopIn).setup().get();
		((RadioButton) ((RadioGroup) stop.findViewById(R.id.radioGroup_gender)).getChildAt(0)).setChecked(true);
		((EditText) stop.findViewById(R.id.etDetail)).setText("仪器故障");
		stop.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(stop::isFinishing);
		assertEquals("已停止", row("foundtasks", "t4").get("StateName"));

		FoundEquipActivity equip = Robolectric.buildActivity(FoundEquipActivity.class, equipIn).setup().get();
		ListView lv = (ListView) equip.findViewById(R.id.foundequiplist);
		// Reaching more than 5 rows shows the equipment list still loads under the cleared
		// AppData.
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
	}
}
