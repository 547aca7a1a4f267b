/*
 * Tests the entry-material and supplier pickers started from the 钢筋原材 form. A form is opened from
 * a project's material types, and a picker is started from a tagged field: the entry-material
 * field opens on a click, the maker field on a touch. The test then drives the picker's date
 * range, paging and keyword search. A row tap finishes the picker, and its result is handed back
 * to the form by hand, after which submitting writes a sample to the stub server. The static
 * helpers picker, date and pick are reused by ConcreteSampleTest.
 */
package com.example.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.DynamicActivity;
import com.example.textapp.EntryMaterialListActivity;
import com.example.textapp.R;
import com.example.textapp.SampleTabActivity;
import com.example.textapp.SupplierListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The entry-material and supplier pickers of the sample forms. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends SampleFlow {

	/** The 钢筋原材 form of a project, opened from the project's material types. */
	DynamicActivity form(String projectId) {
		// IsRoot false opens the project's material types directly rather than a root view.
		SampleTabActivity tab = open(SampleTabActivity.class, new Intent(ctx, SampleTabActivity.class)
				.putExtra("projectId", projectId).putExtra("projectName", "工程").putExtra("IsRoot", false));
		Fixture.until(() -> text(tab, "钢筋原材") != null);
		text(tab, "钢筋原材").performClick();
		return next(tab, DynamicActivity.class);
	}

	/** Opens the picker the form started and waits for its first load. */
	static <T extends Activity> T picker(Activity form, Class<T> screen) {
		T p = next(form, screen);
		Fixture.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return p;
	}

	static void date(EntryMaterialListActivity p, int field, int year, int month, int day) {
		touch(p.findViewById(field));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, hence month - 1; the field then shows the 1-based
		// month without padding, so 2024, 5, 1 is expected as "2024-5-1".
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> ((TextView) p.findViewById(field)).getText().toString().equals(year + "-" + month + "-" + day));
	}

	static void press(Activity p, int button, String page) {
		p.findViewById(button).performClick();
		// The page label alone is not enough, because pressing past the last page leaves "第3/3页"
		// unchanged; the closed dialog shows the request has finished.
		Fixture.until(() -> ((TextView) p.findViewById(R.id.tv_pageNum)).getText().toString().equals(page) && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a row of the picker and hands its result back to the form. */
	static void pick(Activity form, Activity p, int row) {
		ListView lv = (ListView) p.findViewById(R.id.lv_list);
		// The row index is passed as both position and id.
		lv.performItemClick(null, row, row);
		assertTrue(p.isFinishing());
		// Robolectric does not deliver the result on its own, so the picker's result code and data
		// are passed back to the form's onActivityResult, with the picker's own intent identifying
		// the request.
		shadowOf(form).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static String field(DynamicActivity form, String name) {
		return ((EditText) tag(form, name)).getText().toString();
	}

	@Test
	public void entryMaterialAndSupplierArePickedIntoTheForm() {
		DynamicActivity form = form("p1");
		tag(form, "进场信息标识符").performClick();
		EntryMaterialListActivity em = picker(form, EntryMaterialListActivity.class);
		// The picker receives the form's project id and sample type as extras, which decide the
		// entry records it lists.
		assertEquals("p1|钢筋原材", em.getIntent().getStringExtra("projectGuid") + "|" + em.getIntent().getStringExtra("sampleType"));
		date(em, R.id.edt_startDate, 2024, 5, 1);
		date(em, R.id.edt_endDate, 2024, 5, 31);
		em.findViewById(R.id.btn_search).performClick();
		ListView lv = (ListView) em.findViewById(R.id.lv_list);
		// The adapter stays null until the search returns, so both conditions are checked.
		Fixture.until(() -> lv.getAdapter() != null && lv.getCount() == 2);
		// Row 1 is the second entry, which is why Data later holds 进场信息标识符 em2.
		pick(form, em, 1);
		assertEquals("HPB300钢筋|马钢集团", field(form, "样品名称") + "|" + field(form, "生产厂家"));

		touch(tag(form, "生产厂家"));
		SupplierListActivity sp = picker(form, SupplierListActivity.class);
		// The supplier list for p1 has three pages: going right stops at the last page, and going
		// left goes back one.
		assertEquals("第1/3页", ((TextView) sp.findViewById(R.id.tv_pageNum)).getText().toString());
		press(sp, R.id.btn_right, "第2/3页");
		press(sp, R.id.btn_right, "第3/3页");
		press(sp, R.id.btn_right, "第3/3页");
		press(sp, R.id.btn_left, "第2/3页");
		((EditText) sp.findViewById(R.id.edt_keyWord)).setText("钢铁");
		// A keyword search restarts at page 1, and for this keyword there are two pages.
		press(sp, R.id.btn_search, "第1/2页");
		((EditText) sp.findViewById(R.id.edt_keyWord)).setText("首钢");
		press(sp, R.id.btn_search, "第1/1页");
		assertEquals(1, ((ListView) sp.findViewById(R.id.lv_list)).getCount());
		pick(form, sp, 0);
		assertEquals("首钢集团", field(form, "生产厂家"));

		((EditText) tag(form, "工程部位")).setText("1#楼基础");
		((EditText) tag(form, "取样日期")).setText("2024-05-20");
		// The count is taken before submitting; the new sample is expected at index count once the
		// table has grown by one.
		int count = samples().size();
		text(form, "提交").performClick();
		Fixture.until(() -> samples().size() == count + 1);
		Map<String, String> s = samples().get(count);
		// The identifiers come from the picked rows (em2 and sp3), and 添加生产厂家 is 0 because the
		// maker was picked, not typed.
		for (String node : new String[] { "<进场信息标识符>em2</进场信息标识符>", "<生产厂家>首钢集团</生产厂家>", "<生产厂家标识符>sp3</生产厂家标识符>",
				"<添加生产厂家>0</添加生产厂家>" }) {
			assertTrue(node, s.get("Data").contains(node));
		}
	}

	@Test
	public void addedSupplierIsFreeTextAndEmptyResultsShowNoRows() {
		// Project p3 has no suppliers and no entries in the date range, so both pickers come back
		// empty.
		DynamicActivity form = form("p3");
		touch(tag(form, "生产厂家"));
		SupplierListActivity sp = picker(form, SupplierListActivity.class);
		assertEquals(0, ((ListView) sp.findViewById(R.id.lv_list)).getCount());
		// Even an empty result shows one page.
		assertEquals("第1/1页", ((TextView) sp.findViewById(R.id.tv_pageNum)).getText().toString());
		// No row can be tapped, so the picker is closed directly and the form gets no result.
		sp.finish();
		((CheckBox) find(form, v -> v instanceof CheckBox && "增加".equals(((CheckBox) v).getText().toString()))).performClick();
		touch(tag(form, "生产厂家"));
		assertNull(shadowOf(form).peekNextStartedActivity());
		((EditText) tag(form, "生产厂家")).setText("自拌");

		tag(form, "进场信息标识符").performClick();
		EntryMaterialListActivity em = picker(form, EntryMaterialListActivity.class);
		date(em, R.id.edt_startDate, 2020, 1, 1);
		em.findViewById(R.id.btn_search).performClick();
		Fixture.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) em.findViewById(R.id.lv_list)).getCount());
		em.finish();
		// An empty search result raises no toast.
		assertNull(ShadowToast.getLatestToast());

		((EditText) tag(form, "样品名称")).setText("自拌钢筋");
		((EditText) tag(form, "工程部位")).setText("操场");
		((EditText) tag(form, "取样日期")).setText("2024-05-20");
		text(form, "提交").performClick();
		Fixture.until(() -> sample("自拌钢筋") != null);
		assertTrue(sample("自拌钢筋").get("Data").contains("<生产厂家>自拌</生产厂家>"));
		// The typed maker is saved with 添加生产厂家 1, which marks it as added rather than picked.
		assertTrue(sample("自拌钢筋").get("Data").contains("<添加生产厂家>1</添加生产厂家>"));
	}
}
