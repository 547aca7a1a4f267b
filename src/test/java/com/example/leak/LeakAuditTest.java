/*
 * Tests the audit of record L5. Each test logs in through the login screen and opens the audit
 * screen from the menu tile and project p2's records. It picks a conclusion, submits, and reads
 * the server's stored Step and the last leakopers entry for L5. Step goes from "1" to "2" when the
 * first conclusion passes and to "3" when the second conclusion is sent back with an opinion. The
 * last test rebuilds the screen from saved state after clearing AppData.
 */
package com.example.leak;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.core.LoginTest;
import com.example.menu.ManageMenuTest;
import com.example.textapp.LeakDataAuditActivity;
import com.example.textapp.LoginActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A 监理 audits a submitted record. */
@RunWith(RobolectricTestRunner.class)
public class LeakAuditTest extends LeakFlow {

	/** lisi logs in on the login screen and opens L5 through his 渗透封闭 tile. */
	ActivityController<LeakDataAuditActivity> audit() throws Exception {
		LoginActivity l = LoginTest.start();
		LoginTest.login(l, "lisi", "123456");
		LoginTest.loggedIn(l, (AppData) ctx);
		Intent tile = ManageMenuTest.tap(ManageMenuTest.menu(), "LeakProjectListActivity");
		// L5 is opened through the records list of p2. The two field checks confirm the stored
		// record was loaded into the form.
		ActivityController<LeakDataAuditActivity> c = opened(LeakDataAuditActivity.class, records(tile, "p2"), "L5");
		assertEquals("2024-05-10", text(c.get(), R.id.edt_workDate));
		assertEquals("5#;屋面;E-6", text(c.get(), R.id.edt_buildingNo));
		return c;
	}

	static Map<String, String> lastOper(String guid) {
		// The last entry is the newest. The record must have at least one entry, or get(-1)
		// throws.
		List<Map<String, String>> l = Fixture.server().data.where("leakopers", "DataGuid", guid);
		return l.get(l.size() - 1);
	}

	@Test
	public void secondConclusionNeedsAnOpinionAndSendsTheRecordBack() throws Exception {
		LeakDataAuditActivity a = audit().get();
		((RadioButton) a.findViewById(R.id.radio1)).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
		assertEquals("1", record("L5").get("Step"));

		((EditText) a.findViewById(R.id.edt_auditopinion)).setText("积水未排净 & 渗漏+1 5%AB轴");
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("审核完成", ShadowToast.getTextOfLatestToast());
		assertEquals("3", record("L5").get("Step"));
		Map<String, String> o = lastOper("L5");
		// The four stored fields are joined with "|" so they can be checked in one assertion.
		assertEquals("审核|李四|不通过|积水未排净 & 渗漏+1 5%AB轴", o.get("StepName") + "|" + o.get("PersonName") + "|" + o.get("Conclusion") + "|" + o.get("Opinion"));

		// Back as the record's author, the row's button now offers 整改 for the returned record.
		login("zhangsan");
		assertEquals("整改", ((android.widget.TextView) row(records("p2"), "L5").findViewById(R.id.bt_leakOpt)).getText().toString());
	}

	@Test
	public void firstConclusionPassesWithoutOpinion() throws Exception {
		List<Throwable> crashes = Fixture.crashes();
		LeakDataAuditActivity a = audit().get();
		Fixture.assertCrashHandedOn(crashes);
		// Submitting with no radio clicked uses the first conclusion, which passes without an
		// opinion.
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("2", record("L5").get("Step"));
		assertEquals("通过", lastOper("L5").get("Conclusion"));
	}

	/**
	 * The user leaves the app on this screen and the system ends its process: AppData starts empty, the screen
	 * comes back from its saved state and submits with the stored token and the configured address.
	 */
	@Test
	public void auditBackInANewProcessSubmits() throws Exception {
		ActivityController<LeakDataAuditActivity> c = audit();
		Bundle saved = new Bundle();
		// State is saved after pause and stop, as it is when the process is ended. Only then is
		// AppData cleared and a new instance built from the same intent and the saved bundle.
		c.pause().stop().saveInstanceState(saved);
		AppData ad = (AppData) ctx;
		ad.setLoginUser(null);
		ad.setAddress("");
		ad.setPictrueAddress("");
		LeakDataAuditActivity b = Robolectric.buildActivity(LeakDataAuditActivity.class, c.get().getIntent()).setup(saved).get();
		b.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(b::isFinishing);
		assertEquals("审核完成", ShadowToast.getTextOfLatestToast());
		assertEquals("2", record("L5").get("Step"));
	}
}
