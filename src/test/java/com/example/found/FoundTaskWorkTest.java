package com.example.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.example.Fixture;
import com.example.classes.FoundEquip;
import com.example.textapp.FoundEquipActivity;
import com.example.textapp.FoundTaskFillActivity;
import com.example.textapp.FoundTaskStopActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Fill, stop and change equipment: each screen opened from its button in the task list. */
@RunWith(RobolectricTestRunner.class)
public class FoundTaskWorkTest extends FoundFlow {

	@Test
	public void fillBuildsTheFormFromTheServerAndSubmitsItsValues() {
		FoundTaskFillActivity a = open(FoundTaskFillActivity.class, 0, "t2", R.id.bt_foundTask);
		LinearLayout form = (LinearLayout) a.findViewById(R.id.taskFillContainer);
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
		type.setSelection(1);
		settle();
		assertEquals(2, diameter.getAdapter().getCount());
		assertEquals("800", diameter.getSelectedItem());
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String data = row("foundtasks", "t2").get("FillData");
		for (String v : new String[] { "王工 & 赵工+1 100%", "12.5", "8", "灌注桩", "800", "Ⅰ类" }) {
			assertTrue(v, data.contains("<Value>" + v + "</Value>"));
		}
		assertEquals("已完成", row("foundtasks", "t2").get("StateName"));
	}

	@Test
	public void stopNeedsReasonAndDetailsThenRecordsTheStop() {
		FoundTaskStopActivity a = open(FoundTaskStopActivity.class, 0, "t4", R.id.bt_foundTask_stop);
		View submit = a.findViewById(R.id.btnSubmit);
		submit.performClick();
		assertEquals("请选择异常原因", ShadowToast.getTextOfLatestToast());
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
		assertEquals("仪器故障 <返厂> & 待修+1 误差5%AB段", row("foundtasks", "t4").get("StopDetail"));
	}

	@Test
	public void changeEquipmentTakesFreeEquipmentAndNeedsOne() {
		FoundEquipActivity a = open(FoundEquipActivity.class, 1, "t8", R.id.bt_foundTask_change);
		ListView lv = (ListView) a.findViewById(R.id.foundequiplist);
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 5);
		ListAdapter rows = lv.getAdapter();
		View submit = rows.getView(rows.getCount() - 1, null, lv).findViewById(R.id.btnSubmit);
		submit.performClick();
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < rows.getCount() - 1; i++) {
			FoundEquip e = (FoundEquip) rows.getItem(i);
			View box = rows.getView(i, null, lv).findViewById(R.id.tv_foundEquipCheck);
			assertEquals(e.getGuid(), "使用中".equals(e.getState()) ? View.GONE : View.VISIBLE, box.getVisibility());
			if ("e3".equals(e.getGuid())) {
				box.performClick();
			}
		}
		submit.performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("t8", row("foundequips", "e3").get("TaskGuid"));
		assertEquals("", row("foundequips", "e5").get("TaskGuid"));
	}
}
