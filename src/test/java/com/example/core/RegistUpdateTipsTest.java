/*
 * Covers registration, the update check at start-up and the download of the server's tips config,
 * reusing LoginTest's start, login and loggedIn helpers. The update test edits the server's
 * version row in place and restores it in finally, because the server and its data live for the
 * whole JVM.
 */
package com.example.core;

import static com.example.core.LoginTest.loggedIn;
import static com.example.core.LoginTest.login;
import static com.example.core.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.textapp.LoginActivity;
import com.example.textapp.R;
import com.example.textapp.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Issue 4: register, update check, server config (tips). */
@RunWith(RobolectricTestRunner.class)
public class RegistUpdateTipsTest {
	private final AppData ad = (AppData) RuntimeEnvironment.getApplication();

	private static String regist(RegistActivity r, String user, String pswd, String again) {
		// Clearing older toasts first means the wait returns only on this submission's answer.
		ShadowToast.reset();
		((EditText) r.findViewById(R.id.et_regist_user)).setText(user);
		((EditText) r.findViewById(R.id.et_regist_pswd)).setText(pswd);
		((EditText) r.findViewById(R.id.et_regist_pswd2)).setText(again);
		r.findViewById(R.id.bt_regist_submit).performClick();
		Fixture.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerThenLogin() throws Exception {
		Fixture.useServer(ad);
		LoginActivity a = start();
		a.findViewById(R.id.bt_regist).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), open.getComponent().getClassName());
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class, open).setup().get();
		// Checks run in this order: empty fields, then mismatched passwords, then a name the
		// server already has; only a success finishes the screen.
		assertEquals("用户名或密码不能为空！", regist(r, "zhouqi", "", ""));
		assertEquals("两次输入的密码不一致！", regist(r, "zhouqi", "abc+1", "abc+2"));
		assertEquals("用户名zhangsan已被注册！", regist(r, "zhangsan", "abc+1", "abc+1"));
		assertFalse(r.isFinishing());
		assertEquals("注册成功！", regist(r, "zhouqi", "abc+1", "abc+1"));
		assertTrue(r.isFinishing());

		login(a, "zhouqi", "abc+1");
		loggedIn(a, ad);
		assertEquals("zhouqi", ad.getLoginUser().getLoginId());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Fixture.useServer(ad);
		Map<String, String> version = Fixture.server().data.table("appversion").get(0);
		String code = version.get("VersionCode");
		// Raising the server's VersionCode by one makes the installed app look out of date.
		version.put("VersionCode", String.valueOf(Integer.parseInt(code) + 1));
		try {
			LoginActivity a = start();
			Fixture.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(prompt).getMessage().toString().contains("发现新版本"));
			assertTrue(ad.getHaveNewVersion());
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent[] install = new Intent[1];
			Fixture.until(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			File apk = new File(install[0].getData().getPath());
			// The file holds the body the server serves for that version name, so the install
			// intent points at the file just downloaded.
			assertEquals("stand-in apk " + version.get("VersionName"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

			// Returning from the installer starts another activity on the same APK URI.
			shadowOf(a).receiveResult(install[0], Activity.RESULT_OK, null);
			assertEquals(install[0].getData(), shadowOf(a).getNextStartedActivity().getData());
		} finally {
			version.put("VersionCode", code);
		}
	}

	@Test
	public void sameVersionLogsInWithoutPromptAndDownloadsServerConfig() throws Exception {
		Fixture.useServer(ad);
		// The tips file is deleted first, so its later existence shows that this login downloaded
		// it.
		File tip = new File(Environment.getExternalStorageDirectory(), "Tip/" + ad.Tip);
		tip.delete();
		LoginActivity a = start();
		login(a, "zhangsan", "123456");
		loggedIn(a, ad);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog may be the latest dialog, but no update prompt may appear.
		assertTrue("no update prompt", shown == null || shown instanceof android.app.ProgressDialog);
		assertFalse(ad.getHaveNewVersion());

		// The tips file and the parsed config both arrive in the background, so the test waits
		// until both are present.
		Fixture.until(() -> tip.exists() && ad.getServerConfig(false) != null);
		String pointCount = Fixture.server().data.where("tips", "K", "pointCount").get(0).get("M");
		assertEquals(Integer.parseInt(pointCount), ad.getServerConfig(true).getMessageAsInt("pointCount", 16));
		// Even after the config held in AppData is cleared, getServerConfig(true) still yields the
		// server's pointCount.
		ad.setServerConfig(null);
		assertEquals(Integer.parseInt(pointCount), ad.getServerConfig(true).getMessageAsInt("pointCount", 16));
	}
}
