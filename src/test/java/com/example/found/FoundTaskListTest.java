/*
 * Tests the task list screen's query filters and its start button. Each test opens project 0's
 * task list through the inherited steps. It then changes the filter widgets and clicks query,
 * waiting until the guids shown match what is expected. The start test also reads the task's row
 * in the server data and redraws the list row to check which buttons it shows after the reply.
 */
package com.example.found;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.Fixture;
import com.example.classes.FoundTask;
import com.example.textapp.FoundTaskListActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundTaskListTest extends FoundFlow {

	/**
	 * Keeps adapter order, so a filter result can be compared as an ordered list, such as t1 then
	 * t7.
	 */
	static List<String> guids(FoundTaskListActivity a) {
		List<String> g = new ArrayList<String>();
		for (FoundTask t : shown(a)) {
			g.add(t.getGuid());
		}
		return g;
	}

	/**
	 * Items are matched with equals against the label, so the adapter must hold the label strings
	 * themselves. The settle after setSelection lets the selection's handling and any reply finish
	 * before the caller clicks query.
	 */
	static void select(Spinner sp, String label) {
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (label.equals(sp.getAdapter().getItem(i))) {
				sp.setSelection(i);
				settle();
				return;
			}
		}
		// Reached only when no item equals the label, which fails the test.
		throw new AssertionError(label + " not offered");
	}

	@Test
	public void filtersByPileMethodAndState() {
		FoundTaskListActivity a = tasks(0);
		EditText pile = (EditText) a.findViewById(R.id.et_foundTask_PileNum);
		Spinner method = (Spinner) a.findViewById(R.id.sp_foundTask_method);
		Spinner state = (Spinner) a.findViewById(R.id.sp_foundTask_step);
		View query = a.findViewById(R.id.btn_query);

		pile.setText("1");
		query.performClick();
		// This is a list equality, so an extra row or a different order keeps the wait going.
		Fixture.until(() -> guids(a).equals(Arrays.asList("t1", "t7")));

		// The pile field is cleared so that the method filter acts alone.
		pile.setText("");
		select(method, "高应变");
		query.performClick();
		Fixture.until(() -> guids(a).equals(Arrays.asList("t3", "t4")));

		select(method, "全部");
		select(state, "已完成");
		query.performClick();
		// Only t5 is required here; every row shown must then carry the finished state, whatever
		// their number.
		Fixture.until(() -> guids(a).contains("t5"));
		for (FoundTask t : shown(a)) {
			assertEquals("已完成", t.getStateName());
		}
	}

	@Test
	public void startStartsTheTaskAndTheListShowsItsNewState() {
		FoundTaskListActivity a = tasks(0);
		View row = rowView(a, "t1");
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_foundTask_start).getVisibility());
		// Before starting, only the start button is shown and the fill button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.bt_foundTask).getVisibility());

		row.findViewById(R.id.bt_foundTask_start).performClick();
		Fixture.until(() -> "检测中".equals(shown(a).get(position(a, "t1")).getStateName()));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("检测中", row("foundtasks", "t1").get("StateName"));
		// The row is drawn again because the earlier view still shows the task's old state.
		row = rowView(a, "t1");
		assertEquals(View.GONE, row.findViewById(R.id.bt_foundTask_start).getVisibility());
		assertEquals("填写数据", ((Button) row.findViewById(R.id.bt_foundTask)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_foundTask_stop).getVisibility());
	}
}
