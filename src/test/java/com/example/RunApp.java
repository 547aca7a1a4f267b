/*
 * Drives the app the way a user would under Robolectric: it points the app at the test server,
 * fills the login form and taps the login button. It then polls the main looper until the login
 * screen starts another activity. That activity is built from the captured intent and given time
 * to settle. The visible text of both screens is printed to standard output.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.textapp.LoginActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the launcher activity against the stand-in server, logs in
 * as zhangsan and prints what each screen shows. Run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Fixture.useServer(RuntimeEnvironment.getApplication());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling runs the work the login screen posted at start, so the form exists before it is
		// printed and filled.
		shadowOf(Looper.getMainLooper()).idle();
		print(login);
		((EditText) login.findViewById(R.id.user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		Intent next = null;
		// Polls up to 500 rounds of 20 ms, about ten seconds, because the login answer reaches the
		// activity only through the main looper.
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		// The next screen's class is resolved by name from the captured intent, so the dump
		// follows whichever activity login opens.
		Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(menu);
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (!(v instanceof ViewGroup) && v.getResources() != null && v.getId() > 0) {
			System.out.println("[" + v.getResources().getResourceEntryName(v.getId()) + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
