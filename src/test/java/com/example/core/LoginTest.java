/*
 * Exercises the login screen end to end under Robolectric. It covers the welcome view giving way
 * to the form, the settings round trip, a real login against the test server, refusal toasts, the
 * remembered password and the prompt shown on back. start, login and loggedIn are static so that
 * RegistUpdateTipsTest can reuse them. Background work answers through the main looper, so each
 * wait goes through Fixture.until, which idles the looper until a condition holds or fails the
 * test.
 */
package com.example.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.database.DataBase;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.textapp.LoginActivity;
import com.example.textapp.ManageActivity;
import com.example.textapp.R;
import com.example.textapp.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: start, settings, login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final AppData ad = (AppData) RuntimeEnvironment.getApplication();

	public static LoginActivity start() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A single idle runs the work posted during start-up, such as the switch from the welcome
		// view to the form.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	public static void login(Activity a, String user, String pswd) {
		((EditText) a.findViewById(R.id.user)).setText(user);
		((EditText) a.findViewById(R.id.pswd)).setText(pswd);
		a.findViewById(R.id.bt_login).performClick();
	}

	/** Waits for the login to open ManageActivity and the form metadata update to finish. */
	public static void loggedIn(LoginActivity a, AppData ad) {
		Intent[] next = new Intent[1];
		// The array cell lets the lambda keep the intent, because getNextStartedActivity removes
		// each intent as it returns it.
		Fixture.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(ManageActivity.class.getName(), next[0].getComponent().getClassName());
		// The metadata update counts as finished once AppData's version equals the Ver of the
		// first server form row.
		Fixture.until(() -> Fixture.server().data.table("forms").get(0).get("Ver").equals(ad.getVersion()));
	}

	static String toastAfterClick(Activity a) {
		// Any toast ends the wait, so callers reset ShadowToast between checks to avoid reading an
		// older one.
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startShowsWelcomeThenLoginForm() {
		Fixture.useServer(ad);
		// create() without idling leaves posted work unrun, so the login button does not exist
		// yet.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertNull(a.findViewById(R.id.bt_login));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(a.findViewById(R.id.bt_login));
	}

	@Test
	public void settingsAreStoredAndUsedByTheNextLogin() throws Exception {
		// No useServer call here, so the address used later comes only from what the settings
		// screen saves.
		Fixture.resetSingletons();
		LoginActivity a = start();
		View setting = a.findViewById(R.id.tv_setting);
		// A lone ACTION_DOWN is enough to open settings, so the label reacts on touch down rather
		// than on a click.
		setting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		String address = Fixture.server().address();
		((EditText) s.findViewById(R.id.et_address)).setText(address);
		((EditText) s.findViewById(R.id.et_picaddress)).setText(address + "/pic");
		s.findViewById(R.id.bt_save).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent back = shadowOf(s).getResultIntent();
		assertEquals(address, back.getStringExtra("loginAddress"));
		// Saving stores the picture address through ConfigInfoReader and returns the login address
		// in the loginAddress extra.
		assertEquals(address + "/pic", ConfigInfoReader.Instance(ad).getConfig().getPicAddress());

		shadowOf(a).receiveResult(open, Activity.RESULT_OK, back);
		// Only after the result is delivered does this check expect AppData to hold the new
		// picture address.
		assertEquals(address + "/pic", ad.getPictrueAddress());
		login(a, "zhangsan", "123456");
		loggedIn(a, ad);
	}

	@Test
	public void loginFillsFormMetadataAndOpensManage() throws Exception {
		Fixture.useServer(ad);
		LoginActivity a = start();
		login(a, "zhangsan", "123456");
		loggedIn(a, ad);
		assertEquals("张三", ad.getLoginUser().getUserName());
		// The token saved in UserReader is the same code AppData holds for the logged-in user.
		assertEquals(UserReader.Instance(ad).getUser().getToken(), ad.getLoginUser().getCode());
		SQLiteDatabase db = DataBase.getInstance(ad).getReadableDatabase();
		// Each local table is paired with its server table and must hold the same number of rows.
		for (String[] t : new String[][] { { "FormInfo", "forms" }, { "ElementInfo", "elements" }, { "OptionInfo", "options" } }) {
			Cursor c = db.rawQuery("select count(*) from " + t[0], null);
			c.moveToFirst();
			assertEquals(t[0], Fixture.server().data.table(t[1]).size(), c.getInt(0));
			c.close();
		}
		java.util.Map<String, String> row = Fixture.server().data.table("elements").get(1);
		Cursor c = db.rawQuery("select Title, OrderId from ElementInfo where Guid=?", new String[] { row.get("Guid") });
		c.moveToFirst();
		assertEquals(row.get("Title"), c.getString(0));
		// OrderId is compared as text, because the server row holds strings and getString returns
		// the column as text.
		assertEquals(row.get("OrderId"), c.getString(1));
		c.close();
		c = db.rawQuery("select ConfigValue from ConfigInfo where ConfigName='Version'", null);
		// Exactly one Version row exists, and its value matches AppData's version.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(ad.getVersion(), c.getString(0));
		c.close();
	}

	@Test
	public void refusalsShowTheirReason() throws Exception {
		Fixture.useServer(ad);
		LoginActivity a = start();
		login(a, "zhangsan", "654321");
		assertEquals("用户名或密码错误！", toastAfterClick(a));
		// Resetting makes the next wait see only the toast from the empty-password attempt.
		ShadowToast.reset();
		login(a, "zhangsan", "");
		assertEquals("用户名或密码不能为空！", toastAfterClick(a));
		// Neither refusal starts another activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// With both the stored and the in-memory address blank, login refuses at once, and the
		// toast is read without waiting.
		ConfigInfoReader.Instance(ad).save("", "");
		ad.setAddress("");
		LoginActivity b = start();
		login(b, "zhangsan", "123456");
		assertEquals("请先设置登录地址！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void savedPasswordIsFilledInNextTime() throws Exception {
		Fixture.useServer(ad);
		LoginActivity a = start();
		login(a, "lisi", "123456");
		loggedIn(a, ad);
		// A second login screen reads back the user and password saved by the successful login.
		LoginActivity b = start();
		assertEquals("lisi", ((EditText) b.findViewById(R.id.user)).getText().toString());
		assertEquals("123456", ((EditText) b.findViewById(R.id.pswd)).getText().toString());
	}

	@Test
	public void backAsksBeforeLeaving() {
		Fixture.useServer(ad);
		LoginActivity a = start();
		// A full back press, down then up, shows a dialog instead of finishing, and the negative
		// button closes it with the activity left open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
	}
}
