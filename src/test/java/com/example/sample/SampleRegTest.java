/*
 * Drives the 委托登记 screen under Robolectric. reg opens the tile's screen and waits for its material
 * types, type taps one and follows it into the generic DynamicActivity form, and spinner finds a
 * form field by the name that starts its tag. The tests check the form's fields and its linked
 * spinners, then submit a new sample and follow it into the sample list, where its server row and
 * list row are read back. A last test checks that an empty required field stops the submit before
 * anything reaches the server.
 */
package com.example.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.DetectUnitSampleRegTabActivity;
import com.example.textapp.DynamicActivity;
import com.example.textapp.R;
import com.example.textapp.SampleTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** 委托登记: material types, a new sample in the generic form, the required-field rule. */
@RunWith(RobolectricTestRunner.class)
public class SampleRegTest extends SampleFlow {

	/** The 委托登记 tile's screen with its material types loaded. */
	DetectUnitSampleRegTabActivity reg() {
		// The "id" extra carries the tile's drawable id, as the tile itself would pass it when
		// tapped.
		DetectUnitSampleRegTabActivity reg = open(DetectUnitSampleRegTabActivity.class,
				new Intent(ctx, DetectUnitSampleRegTabActivity.class).putExtra("id", R.drawable.wtdj));
		// The types arrive after the screen starts, so no tap is made until 钢筋原材 is on screen.
		Fixture.until(() -> text(reg, "钢筋原材") != null);
		return reg;
	}

	/** Taps a material type and opens the form it starts. */
	static DynamicActivity type(DetectUnitSampleRegTabActivity reg, String formId) {
		// text matches by prefix and returns the first view found, so formId must begin the label
		// of the wanted type.
		text(reg, formId).performClick();
		return next(reg, DynamicActivity.class);
	}

	static Spinner spinner(DynamicActivity form, String name) {
		// A field's tag is its name followed by "!@#" and more, and only the part before the first
		// "!@#" is compared; a tag without that separator is compared whole, and a null tag
		// becomes "null".
		return (Spinner) find(form, v -> v instanceof Spinner && String.valueOf(v.getTag()).split("!@#")[0].equals(name));
	}

	@Test
	public void materialTypesOpenTheFormOfTheirFormId() {
		DetectUnitSampleRegTabActivity reg = reg();
		assertNotNull(text(reg, "混凝土及砂浆"));
		assertNotNull(text(reg, "砂浆抗压"));
		assertNotNull(text(reg, "钢材"));
		DynamicActivity form = type(reg, "钢筋原材");
		assertEquals("钢筋原材", ((TextView) form.findViewById(R.id.tabtitle)).getText().toString());
		// The generic form hides the list's refresh button.
		assertFalse(form.findViewById(R.id.btnListRefresh).isShown());
		assertNotNull(text(form, "炉批号"));
		// 代表数量 must take decimal numbers, so both the number class and the decimal flag are
		// expected.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((EditText) tag(form, "代表数量")).getInputType());
		Spinner grade = spinner(form, "牌号"), diameter = spinner(form, "直径");
		// The diameter list depends on the grade: the first grade lists 12mm first, and picking
		// the grade at index 1 reloads the list so that it starts at 6mm, which the test waits
		// for.
		assertEquals("12mm", diameter.getItemAtPosition(0).toString());
		grade.setSelection(1);
		Fixture.until(() -> "6mm".equals(diameter.getItemAtPosition(0).toString()));
		// at the root (IsRoot true) even 混凝土抗压 uses the generic form
		assertNotNull(tag(type(reg, "混凝土抗压"), "要求龄期!@#0"));
	}

	@Test
	public void newSampleIsSavedAndListedWithItsState() {
		DynamicActivity form = type(reg(), "砂浆抗压");
		// The form prefills the sample name for 砂浆抗压.
		assertEquals("砂浆试块", ((EditText) tag(form, "样品名称")).getText().toString());
		((EditText) tag(form, "样品名称")).setText("M10砂浆-新");
		// Index 2 of 强度等级 is the grade that the saved XML later shows as M10.
		spinner(form, "强度等级").setSelection(2);
		// Touching the date field opens a picker; its positive button fills the field, which the
		// wait on a non-empty text confirms.
		touch(tag(form, "取样日期"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> ((EditText) tag(form, "取样日期")).length() > 0);
		((EditText) tag(form, "工程部位")).setText("3#楼5层");
		text(form, "提交").performClick();
		// The list screen being started is the sign that the save has finished.
		Fixture.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Map<String, String> s = sample("M10砂浆-新");
		// The four columns are joined with "|" so one assertion checks them all: created by 张三,
		// form 砂浆抗压, no project (nothing between two bars) and State 1.
		assertEquals("张三|砂浆抗压||1", s.get("CreateOper") + "|" + s.get("FormId") + "|" + s.get("ProjectId") + "|" + s.get("State"));
		assertTrue(s.get("Data").contains("<强度等级>M10</强度等级>") && s.get("Data").contains("<工程部位>3#楼5层</工程部位>"));
		assertTrue(form.isFinishing());

		SampleTabActivity list = next(form, SampleTabActivity.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// getChildAt needs rows that are laid out, not just an adapter with items, so the wait
		// covers both.
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0);
		// The row shows the form id followed by the sample name in brackets.
		assertEquals("砂浆抗压(M10砂浆-新)", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_samplename2)).getText().toString());
		// A sample in State 1 shows 绑定监管码 as its state.
		assertEquals("绑定监管码", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_state2)).getText().toString());
	}

	@Test
	public void emptyRequiredFieldIsRefusedAndNothingSent() {
		DynamicActivity form = type(reg(), "砂浆抗压");
		// The count is taken before the submit, so the last check shows that no row was added.
		int count = samples().size();
		((EditText) tag(form, "样品名称")).setText("");
		text(form, "提交").performClick();
		assertEquals("样品名称不能为空！", ShadowToast.getTextOfLatestToast());
		// A null next activity shows the form stayed where it was.
		assertNull(shadowOf(form).peekNextStartedActivity());
		assertEquals(count, samples().size());
	}
}
