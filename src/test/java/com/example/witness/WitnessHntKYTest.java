package com.example.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Fixture;
import com.example.textapp.R;
import com.example.textapp.WitnessSampleHntKYActivity;
import com.example.textapp.WitnessTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A 混凝土抗压 sample is witnessed on its own fixed form. */
@RunWith(RobolectricTestRunner.class)
public class WitnessHntKYTest extends WitnessFlow {

	/** A device tells the listener of a spinner's selection at its next layout, not inside setSelection. */
	@Before
	public void deviceSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	WitnessSampleHntKYActivity form(WitnessTabActivity tab, String sampleId) {
		WitnessSampleHntKYActivity a = next(choose(tab, sampleId, "见证取样"), WitnessSampleHntKYActivity.class);
		Fixture.until(() -> ((Spinner) a.findViewById(R.id.hntky_sp_ldh)).getAdapter() != null);
		tick();
		return a;
	}

	static TextView finish(WitnessSampleHntKYActivity a) {
		ShadowAlertDialog.reset();
		a.findViewById(R.id.bt_finish).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : (TextView) d.findViewById(R.id.MessageText);
	}

	@Test
	public void concreteSampleIsWitnessedOnItsOwnForm() {
		addSample("w-hnt", "p1", "混凝土抗压", 2);
		placeDevice(116.404, 39.915);
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		WitnessSampleHntKYActivity a = form(tab, "w-hnt");
		assertEquals("1#楼", ((Spinner) a.findViewById(R.id.hntky_sp_ldh)).getSelectedItem().toString());
		TextView msg = finish(a);
		assertTrue(msg.getText().toString(), msg.getText().toString().contains("偏离距离："));
		assertEquals(Color.BLACK, msg.getCurrentTextColor());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("见证"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("见证成功!距取样时间：2.0"));
		assertEquals("1", sample("w-hnt").get("Witness"));
		assertEquals(WitnessTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void farIsRedAndAFutureSampleIsRefused() {
		addSample("w-hfar", "p1", "混凝土抗压", 2);
		addSample("w-hfuture", "p1", "混凝土抗压", -3);
		placeDevice(116.5, 39.915);
		WitnessTabActivity tab = tab("p1", "阳光花园一期", P1);
		TextView msg = finish(form(tab, "w-hfar"));
		assertEquals(Color.RED, msg.getCurrentTextColor());
		assertNull(finish(form(tab, "w-hfuture")));
		assertEquals("见证取样时间不能小于取样时间", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindSendsTheValuesOfTheForm() {
		addSample("w-hbind", "p1", "混凝土抗压", 2).put("State", "1");
		WitnessSampleHntKYActivity a = form(tab("p1", "阳光花园一期", P1), "w-hbind");
		a.findViewById(R.id.bt_bindcode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String xml = shadowOf(a).getNextStartedActivity().getStringExtra("sampleData");
		for (String node : new String[] { "<设计等级>C30</设计等级>", "<工程部位>1#楼-(3墙柱)-(4梁板)</工程部位>", "<楼栋标识符>b1</楼栋标识符>" }) {
			assertTrue(xml, xml.contains(node));
		}
	}
}
