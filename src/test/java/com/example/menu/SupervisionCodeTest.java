/*
 * Tests binding supervision codes to a witness sample, read either by the QR capture screen or as
 * NFC tag intents. sample() seeds a samples row in state 1 with empty Data and returns the extras
 * the screen starts with. Each scanned code is checked against the server and listed, and once the
 * list reaches the Number extra, the scan button turns into the bind button. Binding asks for
 * confirmation, writes the code links, state and Data on the server, and sets RESULT_OK. It then
 * offers the photo screen, which the negative button opens as WitnessTabActivity.
 */
package com.example.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.qr_codescan.MipcaActivityCapture;
import com.example.textapp.R;
import com.example.textapp.SupervisionCodeActivity;
import com.example.textapp.SupervisionICCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupervisionCodeTest extends MenuFlow {
	/**
	 * Passed as sampleData, and expected verbatim in the row's Data after a successful bind.
	 */
	static final String DATA = "<样品><样品名称>混凝土试块</样品名称><数量>2</数量></样品>";

	@Before
	public void zhangsan() throws Exception {
		login("zhangsan");
	}

	/** A witness sample of p1 waiting for its codes, and the extras WDynamicActivity passes for it. */
	static Intent sample(String id, int number) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("SampleId", id);
		row.put("ProjectId", "p1");
		row.put("State", "1");
		row.put("Data", "");
		// Added straight into the fixture table; Data starts empty, so a later match with DATA can
		// only come from the bind.
		Fixture.server().data.table("samples").add(row);
		return new Intent().putExtra("projectId", "p1").putExtra("projectName", "一号工程").putExtra("workName", "1号楼")
				.putExtra("MaterialID", id).putExtra("sampleData", DATA).putExtra("sampleType", "混凝土抗压")
				.putExtra("uniqueName", "YP001").putExtra("result", "").putExtra("Number", number)
				.putExtra("BaiduPoint", "").putExtra("time", "");
	}

	/** Waits until no progress dialog shows (the code check or the bind has answered). */
	static void settle() {
		// Returns at once when the latest dialog is of another type, so it only waits on a
		// progress dialog that is still up.
		Fixture.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
	}

	/** 扫描二维码: the capture screen opens, its camera sees code, the result comes back. */
	static void scanCode(SupervisionCodeActivity a, String code) throws Exception {
		// Cleared first so that a refusal assertion reads this scan's toast, not an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.bt_scancode).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("SuperviseCode", started.getStringExtra("type"));
		MipcaActivityCapture c = scan(MipcaActivityCapture.class, started, code);
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		settle();
	}

	static int listed(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.codelist);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	static String label(Activity a) {
		return ((Button) a.findViewById(R.id.bt_scancode)).getText().toString();
	}

	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs what the button click posted before the caller looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 绑定监管码 and its confirmation; returns the success dialog. */
	static AlertDialog bind(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.bt_scancode).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// Ends on the success dialog or on any toast, since a refused bind shows a toast instead.
		Fixture.until(() -> "监管码绑定成功，现在进入拍照页面吗？"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())
				|| ShadowToast.getLatestToast() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String boundTo(String code) {
		return Fixture.server().data.find("supervisecodes", "Code", code).get("SampleId");
	}

	@Test
	public void qrCodesAreValidatedListedAndBound() throws Exception {
		SupervisionCodeActivity a = Robolectric.buildActivity(SupervisionCodeActivity.class, sample("s-qr", 2))
				.setup().get();
		assertEquals("监管码数量：2个", ((TextView) a.findViewById(R.id.codetitle)).getText());
		scanCode(a, "JG100001");
		// The application object keeps the last accepted code.
		assertEquals("JG100001", ((AppData) ctx).getSuperviseCode());
		assertEquals(1, listed(a));
		assertEquals("扫描二维码", label(a));
		scanCode(a, "JG100002");
		assertEquals(2, listed(a));
		// With two codes listed, matching Number 2, the button switches from scanning to binding.
		assertEquals("绑定监管码", label(a));

		bind(a);
		assertEquals("s-qr", boundTo("JG100001"));
		assertEquals("s-qr", boundTo("JG100002"));
		Map<String, String> row = Fixture.server().data.find("samples", "SampleId", "s-qr");
		// Binding moves the sample from state 1 to state 3.
		assertEquals("3", row.get("State"));
		assertEquals(DATA, row.get("Data"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		click(DialogInterface.BUTTON_NEGATIVE);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith(".WitnessTabActivity"));
		assertEquals("s-qr", next.getStringExtra("MaterialID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void listedInvalidForeignAndBoundCodesAreRefusedAndRowsDelete() throws Exception {
		SupervisionCodeActivity a = Robolectric.buildActivity(SupervisionCodeActivity.class, sample("s-ref", 2))
				.setup().get();
		scanCode(a, "JG100004");
		// Refusal order: already in the list, unknown, of another project, bound to another
		// sample; none of them is added.
		String[][] refused = { { "JG100004", "当前列表已存在此监管码，请重新扫描！" }, { "JG999999", "监管码无效" },
				{ "JG200001", "监管码不属于本工程" }, { "JG100009", "监管码已绑定其他样品" } };
		for (String[] r : refused) {
			scanCode(a, r[0]);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, listed(a));
		scanCode(a, "JG100005");
		assertEquals("绑定监管码", label(a));

		ListView lv = (ListView) a.findViewById(R.id.codelist);
		// Deleting row 0 after confirming leaves the second code, renumbered 1, and brings the
		// scan label back because the list is below Number again.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_deletecode).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, listed(a));
		assertEquals("扫描二维码", label(a));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_sequencenumber)).getText());
		assertEquals("JG100005", ((TextView) row.findViewById(R.id.tv_codenumber)).getText());

		// bound elsewhere between validation and binding: the server refuses the bind
		scanCode(a, "JG100006");
		// The server row is changed after validation, so only the bind itself can catch the
		// conflict.
		Fixture.server().data.find("supervisecodes", "Code", "JG100006").put("SampleId", "other");
		bind(a);
		assertEquals("绑定失败！JG100006监管码已绑定其他样品", ShadowToast.getTextOfLatestToast());
		// The failed bind leaves the other listed code unbound and the sample in state 1, so
		// nothing is half bound.
		assertEquals("", boundTo("JG100005"));
		assertEquals("1", Fixture.server().data.find("samples", "SampleId", "s-ref").get("State"));
	}

	@Test
	public void icCardsDeliveredAsNfcTagsAreBound() throws Exception {
		ActivityController<SupervisionICCodeActivity> c = Robolectric
				.buildActivity(SupervisionICCodeActivity.class, sample("s-ic", 1)).setup();
		SupervisionICCodeActivity a = c.get();
		// The tag id is read as upper-case hex: 04 A1 B2 C3 01 becomes 04A1B2C301, while the id
		// ending in FF is one the server has bound to another sample.
		c.newIntent(tag(0x04, 0xA1, 0xB2, 0xC3, 0xFF));
		settle();
		assertEquals("监管码已绑定其他样品", ShadowToast.getTextOfLatestToast());
		c.newIntent(tag(0x04, 0xA1, 0xB2, 0xC3, 0x01));
		settle();
		assertEquals(1, listed(a));
		assertEquals("绑定监管码", label(a));
		bind(a);
		assertEquals("s-ic", boundTo("04A1B2C301"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".WitnessTabActivity"));
	}

	/**
	 * Each int is cut to its low byte, so 0xFF becomes byte -1, and the array goes in EXTRA_ID of
	 * a tag-discovered intent.
	 */
	static Intent tag(int... id) {
		byte[] b = new byte[id.length];
		for (int i = 0; i < id.length; i++) {
			b[i] = (byte) id[i];
		}
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, b);
	}
}
