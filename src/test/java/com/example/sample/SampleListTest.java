/*
 * Tests the project sample list in SampleTabActivity: loading further pages while scrolling, the
 * empty view, and the long-press menu's edit, copy and delete. list() opens the list the way a
 * form does after saving and waits for the first page. The three-argument choose picks a menu item
 * and follows the DynamicActivity it starts, and submit waits until the form has started its next
 * screen. Delete uses SampleFlow's two-argument choose, because it starts no form.
 */
package com.example.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.DynamicActivity;
import com.example.textapp.R;
import com.example.textapp.SampleTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The sample list (Fragment2 in SampleTabActivity): paging, empty view, the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class SampleListTest extends SampleFlow {

	/** The list of a project as a form opens it after a save, with its first page loaded. */
	SampleTabActivity list(String projectId) {
		SampleTabActivity tab = open(SampleTabActivity.class, new Intent(ctx, SampleTabActivity.class)
				.putExtra("projectId", projectId).putExtra("projectName", "工程").putExtra("MaterialID", ""));
		// The first page has loaded once no dialog is showing.
		Fixture.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return tab;
	}

	static ListView rows(SampleTabActivity tab) {
		return (ListView) tab.findViewById(android.R.id.list);
	}

	/** Chooses a menu item and opens the form it starts. */
	static DynamicActivity choose(SampleTabActivity tab, AlertDialog menu, String item) {
		choose(menu, item);
		return next(tab, DynamicActivity.class);
	}

	static void submit(DynamicActivity form) {
		text(form, "提交").performClick();
		// Peeks rather than takes the started intent, so the test can still follow it afterwards
		// with next().
		Fixture.until(() -> shadowOf(form).peekNextStartedActivity() != null);
	}

	@Test
	public void pagesLoadWhileScrollingAndAnEmptyListShowsItsEmptyView() {
		ListView lv = rows(list("p2"));
		// The first page holds 10 rows; selecting the last one triggers loading of the next page,
		// and p2 has 12 samples in all.
		assertEquals(10, lv.getCount());
		lv.setSelection(9);
		Fixture.until(() -> lv.getCount() == 12);
		TextView empty = (TextView) list("p3").findViewById(R.id.f2_empty);
		assertTrue(empty.isShown());
		assertEquals("没有数据", empty.getText().toString());
	}

	@Test
	public void ownSampleInState1IsEditedCopiedAndDeleted() {
		SampleTabActivity tab = list("p1");
		// Sample s3 offers only 复制, while s2 also offers 编辑 and 删除, as the test name's own sample
		// in state 1.
		assertEquals(List.of("复制"), items(menu(tab, "s3")));
		assertEquals(List.of("编辑", "删除", "复制"), items(menu(tab, "s2")));

		DynamicActivity edit = choose(tab, menu(tab, "s2"), "编辑");
		Fixture.until(() -> tag(edit, "样品名称") != null);
		assertEquals("沙钢集团", ((EditText) tag(edit, "生产厂家")).getText().toString());
		((EditText) tag(edit, "样品名称")).setText("HRB400钢筋-改");
		int count = samples().size();
		submit(edit);
		// Editing keeps the same SampleId and leaves the row count unchanged, so the existing row
		// was updated in place.
		assertEquals("s2", sample("HRB400钢筋-改").get("SampleId"));
		assertEquals(count, samples().size());
		SampleTabActivity listed = next(edit, SampleTabActivity.class);
		Fixture.until(() -> text(listed, "钢筋原材(HRB400钢筋-改)") != null);

		DynamicActivity copy = choose(tab, menu(tab, "s3"), "复制");
		Fixture.until(() -> tag(copy, "样品名称") != null);
		submit(copy);
		// A copy adds a new row created by the logged-in user and carrying the source sample's
		// name.
		assertEquals(count + 1, samples().size());
		assertEquals("张三", samples().get(count).get("CreateOper"));
		assertEquals("HPB300钢筋", samples().get(count).get("SampleName"));

		// Uses SampleFlow's two-argument choose, because deleting starts no form.
		choose(menu(tab, "s2"), "删除");
		Fixture.until(() -> "删除数据成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, sample("HRB400钢筋-改"));
		// After the delete, the original tab's list reloads to three rows.
		assertEquals(3, rows(tab).getCount());
	}
}
