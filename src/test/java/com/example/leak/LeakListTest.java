/*
 * Robolectric tests of the 渗透封闭 record list and the 漏点管理 list, run against the fixture server
 * after the login done in LeakFlow's @Before. Screens are reached through the LeakFlow helpers,
 * which tap a project, build the started screen and poll until its adapter appears, so every
 * assertion reads rows drawn by the real adapter. Keyword queries answer asynchronously and are
 * awaited with Fixture.until before the rows are compared.
 */
package com.example.leak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.LeakDataShowActivity;
import com.example.textapp.LeakMgeTaskListActivity;
import com.example.textapp.LeakTaskListActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** 渗透封闭 projects and records; 漏点管理 records of all projects. */
@RunWith(RobolectricTestRunner.class)
public class LeakListTest extends LeakFlow {

	@Test
	public void projectOpensItsRecordsWithStepAndAction() {
		LeakTaskListActivity a = records("p1");
		assertEquals("阳光花园一期", text(a, R.id.leaktasklisttitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_Add).getVisibility());
		// Order matters: guids reads the adapter positions in turn, so this also checks the order
		// in which the server's rows are shown.
		assertEquals(Arrays.asList("L1", "L2", "L3", "L4"), guids(a));
		View l1 = row(a, "L1");
		assertEquals("屋面", ((TextView) l1.findViewById(R.id.tv_leakCategory)).getText().toString());
		assertEquals("女儿墙泛水", ((TextView) l1.findViewById(R.id.tv_leakNode)).getText().toString());
		assertEquals("1#;屋面;A-C", ((TextView) l1.findViewById(R.id.tv_leakPart)).getText().toString());
		assertEquals("草稿", ((TextView) l1.findViewById(R.id.tv_leakStepName)).getText().toString());
		// The action button's label follows the record's step, as the three rows here show: 编辑, 查看
		// and 整改.
		assertEquals("编辑", ((TextView) l1.findViewById(R.id.bt_leakOpt)).getText().toString());
		assertEquals("查看", ((TextView) row(a, "L2").findViewById(R.id.bt_leakOpt)).getText().toString());
		assertEquals("整改", ((TextView) row(a, "L4").findViewById(R.id.bt_leakOpt)).getText().toString());

		((EditText) a.findViewById(R.id.et_keyWord)).setText("地漏");
		a.findViewById(R.id.btn_query).performClick();
		Fixture.until(() -> guids(a).equals(Arrays.asList("L2")));

		// Opened again and left before the server answers: the loading dialog goes with the screen.
		ActivityController<LeakTaskListActivity> c = Robolectric.buildActivity(LeakTaskListActivity.class, a.getIntent());
		// Setup and destroy both run while this thread holds the server data's monitor, so a
		// server reply that needs the same monitor cannot arrive in between, and the dialog can
		// only close through the destroy.
		synchronized (Fixture.server().data) {
			c.setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			c.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void addIsOnlyForTheQualityStaff() throws Exception {
		// Logging in again replaces the user set by @Before, and the screens below are built only
		// after it.
		login("lisi");
		LeakTaskListActivity a = records("p2");
		assertEquals(View.GONE, a.findViewById(R.id.btn_Add).getVisibility());
		assertEquals("审核", ((TextView) row(a, "L5").findViewById(R.id.bt_leakOpt)).getText().toString());
	}

	@Test
	public void managementListsRecordsOfAllProjectsForViewing() {
		// Started with no intent; loaded waits on leaktasklist, so this screen must use that same
		// list id.
		LeakMgeTaskListActivity a = (LeakMgeTaskListActivity) loaded(Robolectric.setupActivity(LeakMgeTaskListActivity.class));
		assertEquals("渗漏防治记录", text(a, R.id.leaktasklisttitle));
		assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "L5", "L6"), guids(a));
		View l5 = row(a, "L5");
		assertEquals("滨江大厦", ((TextView) l5.findViewById(R.id.tv_leakProject)).getText().toString());
		assertEquals("待审核", ((TextView) l5.findViewById(R.id.tv_leakStepName)).getText().toString());
		LeakDataShowActivity show = open(LeakDataShowActivity.class, a, "L1");
		assertEquals("女儿墙根部渗水", text(show, R.id.tv_description));

		((EditText) a.findViewById(R.id.et_keyWord)).setText("滨江");
		a.findViewById(R.id.btn_query).performClick();
		Fixture.until(() -> guids(a).equals(Arrays.asList("L5", "L6")));
	}
}
