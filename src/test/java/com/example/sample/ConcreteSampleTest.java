/*
 * Exercises the concrete compressive-strength form (SampleHntKYActivity) reached through project
 * management. The helpers walk from the manage menu through the project list to SampleTabActivity,
 * then drive the form's spinners in cascade order: the building fills the floor lists, and the
 * curing method decides the age choices. Checkboxes switch the part fields, the entry-material
 * picker fills name and maker, and a submit produces a server sample whose Data XML is checked
 * node by node. For the whole class Robolectric uses real spinner selection, so every select must
 * wait for the selection to be reported.
 */
package com.example.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Fixture;
import com.example.customControls.DropEditText;
import com.example.textapp.DeviceListActivity;
import com.example.textapp.EntryMaterialListActivity;
import com.example.textapp.ManageActivity;
import com.example.textapp.R;
import com.example.textapp.SampleHntKYActivity;
import com.example.textapp.SampleTabActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** 混凝土抗压 inside a project: SampleHntKYActivity with buildings, floors, curing and age. */
@RunWith(RobolectricTestRunner.class)
public class ConcreteSampleTest extends SampleFlow {

	/** On a device a spinner reports a selection after the next layout, not inside setSelection. */
	@BeforeClass
	public static void realSpinnerSelection() {
		// Set before any test of the class runs, so spinners report a selection only after layout,
		// as on a device.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinnerSelection() {
		// Cleared afterwards, so later test classes in the same JVM get the shadow spinner
		// behaviour again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** 检验工程管理 (张三's third tile) → 阳光花园一期: the project's material types, or its sample list. */
	SampleTabActivity project(boolean list) {
		ManageActivity menu = open(ManageActivity.class, new Intent(ctx, ManageActivity.class));
		// The tile is only clicked once its tag is set, which marks the menu as ready.
		Fixture.until(() -> menu.findViewById(R.id.img_i3).getTag() != null);
		menu.findViewById(R.id.img_i3).performClick();
		DeviceListActivity projects = next(menu, DeviceListActivity.class);
		ListView lv = (ListView) projects.findViewById(R.id.lv_projects);
		Fixture.until(() -> lv.getCount() > 0);
		assertEquals("检验工程管理", ((TextView) projects.findViewById(R.id.tv_title)).getText().toString());
		lv.performItemClick(null, 0, 0);
		SampleTabActivity tab = next(projects, SampleTabActivity.class);
		// With list true the second tab, which holds the sample list, is opened; otherwise the
		// first tab with its material types stays shown.
		if (list) {
			tab.findViewById(R.id.bt_sample_tab2).performClick();
		}
		// What counts as ready depends on the tab: a non-empty sample list, or the 混凝土抗压 entry
		// being shown.
		Fixture.until(() -> list ? ((ListView) tab.findViewById(android.R.id.list)).getCount() > 0 : text(tab, "混凝土抗压") != null);
		return tab;
	}

	/** The 要求龄期 choices its drop-down offers. */
	static List<String> ages(SampleHntKYActivity f) {
		((DropEditText) f.findViewById(R.id.hntky_sp_yqnq)).getChildAt(1).performClick();
		// The choices are read from the latest alert dialog, which the drop-down's child view
		// opens.
		return items(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter());
	}

	static void select(SampleHntKYActivity f, int spinner, String item) {
		Spinner sp = (Spinner) f.findViewById(spinner);
		// Selection is made by the label's index in the adapter, and the wait is needed because
		// real spinner selection is reported only after a later layout pass.
		sp.setSelection(items(sp.getAdapter()).indexOf(item));
		Fixture.until(() -> item.equals(String.valueOf(sp.getSelectedItem())));
	}

	static List<String> spinner(SampleHntKYActivity f, int id) {
		// items turns a null adapter into an empty list, so callers can poll on size before the
		// spinner has been filled.
		return items(((AdapterView<?>) f.findViewById(id)).getAdapter());
	}

	@Test
	public void newConcreteSampleComposesItsProjectPart() {
		SampleTabActivity tab = project(false);
		text(tab, "混凝土抗压").performClick();
		// Crashes are captured before the form is opened and then passed to assertCrashHandedOn
		// once the form is up.
		List<Throwable> crashes = Fixture.crashes();
		SampleHntKYActivity f = next(tab, SampleHntKYActivity.class);
		Fixture.assertCrashHandedOn(crashes);
		// The building spinner is filled after the form opens, so the test waits for its two
		// entries before reading them.
		Fixture.until(() -> spinner(f, R.id.hntky_sp_ldh).size() == 2);
		assertEquals(List.of("1#楼", "2#楼"), spinner(f, R.id.hntky_sp_ldh));
		select(f, R.id.hntky_sp_ldh, "2#楼");
		// Choosing 2#楼 refills the floor spinners; the 墙柱 list is waited on and then the 梁板 list
		// is checked.
		Fixture.until(() -> spinner(f, R.id.hntky_sp_qzcs).size() == 3);
		assertEquals(List.of("1梁板", "2梁板", "3梁板"), spinner(f, R.id.hntky_sp_lbcs));
		select(f, R.id.hntky_sp_yhtj, "标准养护");
		// With standard curing the age choices are plain day counts; with same-condition curing
		// they become degree-day choices.
		assertEquals(List.of("3", "7", "28", "56"), ages(f));
		select(f, R.id.hntky_sp_yhtj, "同条件养护");
		assertEquals(List.of("600℃・天", "≥600℃・天，≥14天"), ages(f));
		// Picks the first choice, which later appears in Data as <要求龄期>600℃・天</要求龄期>.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first click on this checkbox leaves the 墙柱 spinner with no adapter; the second click
		// restores it, so 2墙柱 can be selected later.
		shadowClick(f, R.id.hntky_cb_wm);
		assertNull(((Spinner) f.findViewById(R.id.hntky_sp_qzcs)).getAdapter());
		shadowClick(f, R.id.hntky_cb_wm);
		// This checkbox hides the part layout and shows a free-text field; it is toggled back so
		// the part is composed from the spinners.
		shadowClick(f, R.id.hntky_cb_qt);
		assertFalse(f.findViewById(R.id.hntky_rl_gcbw).isShown());
		assertTrue(f.findViewById(R.id.hntky_edt_qt).isShown());
		shadowClick(f, R.id.hntky_cb_qt);

		f.findViewById(R.id.hntky_btn_jcxx).performClick();
		EntryMaterialListActivity em = PickerTest.picker(f, EntryMaterialListActivity.class);
		// Month is 1-based here; the date helper converts it for the dialog.
		PickerTest.date(em, R.id.edt_startDate, 2024, 5, 1);
		em.findViewById(R.id.btn_search).performClick();
		Fixture.until(() -> ((ListView) em.findViewById(R.id.lv_list)).getCount() == 1);
		PickerTest.pick(f, em, 0);
		assertEquals("C30商品混凝土|华新商砼", ((EditText) f.findViewById(R.id.hntky_edt_ypmc)).getText() + "|"
				+ ((EditText) f.findViewById(R.id.hntky_edt_sccj)).getText());
		// These selections, together with 2#楼, yield the part "2#楼-(2墙柱)-(3梁板)" and floor counts 2
		// and 3 in Data.
		select(f, R.id.hntky_sp_qddj, "C35");
		select(f, R.id.hntky_sp_qzcs, "2墙柱");
		select(f, R.id.hntky_sp_lbcs, "3梁板");
		f.findViewById(R.id.hntky_btn_Submit).performClick();
		// Submitting starts the list screen, so the test waits until an intent is waiting and then
		// follows it.
		Fixture.until(() -> shadowOf(f).peekNextStartedActivity() != null);
		SampleTabActivity list = next(f, SampleTabActivity.class);
		Fixture.until(() -> text(list, "混凝土抗压(C30商品混凝土)") != null);
		Map<String, String> s = sample("C30商品混凝土");
		assertEquals("p1|混凝土抗压", s.get("ProjectId") + "|" + s.get("FormId"));
		// Each node must appear verbatim in the sample's Data XML; 楼栋标识符 b2 is the id the form
		// stores for the chosen 2#楼.
		for (String node : new String[] { "<工程部位>2#楼-(2墙柱)-(3梁板)</工程部位>", "<墙柱层数>2</墙柱层数>", "<梁板层数>3</梁板层数>",
				"<楼栋标识符>b2</楼栋标识符>", "<设计等级>C35</设计等级>", "<要求龄期>600℃・天</要求龄期>", "<生产厂家>华新商砼</生产厂家>" }) {
			assertTrue(node, s.get("Data").contains(node));
		}
	}

	static void shadowClick(SampleHntKYActivity f, int id) {
		((CheckBox) f.findViewById(id)).performClick();
		// Waits on a condition that is already true, so Fixture.until's handling runs before the
		// next assertion.
		Fixture.until(() -> true);
	}

	@Test
	public void editRestoresTheSelections() {
		// Opens on the sample list so sample s1 can be edited through its long-press menu.
		SampleTabActivity tab = project(true);
		choose(menu(tab, "s1"), "编辑");
		SampleHntKYActivity f = next(tab, SampleHntKYActivity.class);
		// The 梁板 spinner is the last one restored, so waiting for 4梁板 means all restored
		// selections have been reported.
		Fixture.until(() -> "4梁板".equals(String.valueOf(((Spinner) f.findViewById(R.id.hntky_sp_lbcs)).getSelectedItem())));
		StringBuilder shown = new StringBuilder(((EditText) f.findViewById(R.id.hntky_edt_ypmc)).getText());
		for (int id : new int[] { R.id.hntky_sp_ldh, R.id.hntky_sp_qzcs, R.id.hntky_sp_qddj, R.id.hntky_sp_ksdj, R.id.hntky_sp_yhtj }) {
			shown.append('|').append(((Spinner) f.findViewById(id)).getSelectedItem());
		}
		shown.append('|').append(((DropEditText) f.findViewById(R.id.hntky_sp_yqnq)).getText());
		// The expected restored values are joined with '|': the sample name, each spinner's
		// selection, and the age text.
		assertEquals("C30混凝土|1#楼|3墙柱|C30|P6|标准养护|28", shown.toString());
		// Only the 梁板 choice changes, so the resubmitted part keeps 1#楼 and 3墙柱 and ends in 5梁板.
		select(f, R.id.hntky_sp_lbcs, "5梁板");
		f.findViewById(R.id.hntky_btn_Submit).performClick();
		Fixture.until(() -> sample("C30混凝土").get("Data").contains("<工程部位>1#楼-(3墙柱)-(5梁板)</工程部位>"));
		assertTrue(sample("C30混凝土").get("Data").contains("<梁板层数>5</梁板层数>"));
	}
}
