/*
 * Steps shared by the sample tests. Before each test it logs in; it reads the stub server's
 * samples table, opens activities through Robolectric and follows the intent an activity started
 * last. It also finds shown views by predicate, leading text or tag, opens a list row's long-press
 * menu and picks an item from it, and sends a bare touch. Subclasses chain these: open a screen,
 * next() to each screen it starts, act on views, then assert on samples() or sample().
 */
package com.example.sample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.Sample;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Shared steps of the sample tests: login as 张三, screens, views by text or tag, the samples table. */
public abstract class SampleFlow {
	/**
	 * Set in logIn before each test, so subclasses can use it in their helpers and tests.
	 */
	protected Context ctx;

	@Before
	public void logIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Fixture.login(ctx, "zhangsan", "123456");
	}

	static List<Map<String, String>> samples() {
		return Fixture.server().data.table("samples");
	}

	/** The sample row named (样品名称) so, or null. */
	static Map<String, String> sample(String name) {
		return Fixture.server().data.find("samples", "SampleName", name);
	}

	static <T extends Activity> T open(Class<T> screen, Intent in) {
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** Opens the screen the activity started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the started intent, so each started screen can be
		// followed only once.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return open(screen, in);
	}

	static View find(Activity a, Predicate<View> p) {
		return find(a.getWindow().getDecorView(), p);
	}

	private static View find(View v, Predicate<View> p) {
		// A depth-first, pre-order search that returns the first match. Because isShown is false
		// for any view with a hidden ancestor, only views that are visible on screen can match.
		if (v.isShown() && p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The shown TextView whose text starts with text, or null. */
	static TextView text(Activity a, String text) {
		// Text is trimmed and matched by prefix, so "混凝土抗压" also finds a row reading
		// "混凝土抗压(C30商品混凝土)"; the first shown match in tree order wins.
		return (TextView) find(a, v -> v instanceof TextView && ((TextView) v).getText().toString().trim().startsWith(text));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T tag(Activity a, String tag) {
		// The cast is unchecked, so a view of the wrong type fails only where the caller uses it.
		return (T) a.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Long-presses the list row of the sample and returns the context menu it offers. */
	static AlertDialog menu(Activity tab, String sampleId) {
		ListView lv = (ListView) tab.findViewById(android.R.id.list);
		for (int i = 0; i < lv.getCount(); i++) {
			if (((Sample) lv.getItemAtPosition(i)).getSampleId().equals(sampleId)) {
				// The list has child views only for visible positions, so the row is scrolled into
				// view first and its child is then looked up as the position minus the first
				// visible position.
				lv.setSelection(i);
				final int at = i;
				Fixture.until(() -> lv.getChildAt(at - lv.getFirstVisiblePosition()) != null);
				lv.getChildAt(at - lv.getFirstVisiblePosition()).performLongClick();
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}
		throw new AssertionError("no row " + sampleId);
	}

	static List<String> items(AlertDialog menu) {
		return items(menu.getListView().getAdapter());
	}

	static List<String> items(Adapter a) {
		List<String> items = new ArrayList<String>();
		// A null adapter gives an empty list, so callers can poll on the result before an adapter
		// is set.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			items.add(a.getItem(i).toString());
		}
		return items;
	}

	static void choose(AlertDialog menu, String item) {
		shadowOf(menu).clickOnItem(items(menu).indexOf(item));
		// Idling the main looper runs the work the item click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger touching the view (the forms open their pickers on ACTION_DOWN). */
	static void touch(View v) {
		// obtain takes downTime, eventTime, action, x, y and metaState; the touch lands at (1,1),
		// and the down is followed by an up to complete the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
