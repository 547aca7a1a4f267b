package com.example.witness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.classes.Sample;
import com.example.textapp.WitnessTabActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the witness tests: login as 张三, the device position, sample rows, list rows, dialogs. */
public abstract class WitnessFlow {
	static final String P1 = "116.404,39.915";
	protected Context ctx;

	@Before
	public void logIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Fixture.login(ctx, "zhangsan", "123456");
		AppData.TabIndex = 0;
	}

	static List<Map<String, String>> samples() {
		return Fixture.server().data.table("samples");
	}

	static Map<String, String> sample(String id) {
		return Fixture.server().data.find("samples", "SampleId", id);
	}

	/** A new sample row like the seed sample of that form, in state 2 (ready to witness), taken hoursAgo before now. */
	static Map<String, String> addSample(String id, String projectId, String formId, double hoursAgo) {
		Map<String, String> s = new LinkedHashMap<String, String>(Fixture.server().data.find("samples", "FormId", formId));
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - (long) (hoursAgo * 3600000)));
		s.put("SampleId", id);
		s.put("ProjectId", projectId);
		s.put("State", "2");
		s.put("Witness", "");
		s.put("CreateTime", when);
		s.put("SampleDate", when);
		s.put("Data", s.get("Data").replaceAll("<取样日期>[^<]*</取样日期>", "<取样日期>" + when.substring(0, 16) + "</取样日期>"));
		samples().add(s);
		return s;
	}

	/** The device's GPS fix, as Android's location service reports it (the Baidu stand-in forwards it). */
	void placeDevice(double lng, double lat) {
		Location fix = Fixture.placeDevice(ctx, lat, lng);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Lets the position manager poll the locator (its first run is 50 ms after the form starts). */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static <T extends Activity> T open(Class<T> screen, Intent in) {
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** The witness lists of a project, as ProjectsListActivity opens them. */
	static WitnessTabActivity tab(String projectId, String name, String point) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WitnessTabActivity.class);
		in.putExtra("projectId", projectId).putExtra("projectName", name).putExtra("BaiduPoint", point);
		return open(WitnessTabActivity.class, in);
	}

	/** The list the shown tab holds, once its first page is in. */
	static ListView list(Activity a) {
		Fixture.until(() -> {
			ListView lv = (ListView) a.findViewById(android.R.id.list);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		});
		return (ListView) a.findViewById(android.R.id.list);
	}

	static List<String> ids(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids.add(((Sample) lv.getAdapter().getItem(i)).getSampleId());
		}
		return ids;
	}

	/** Taps the sample's row in 待见证 and picks the entry of the choice dialog; returns the screen it starts. */
	static Intent choose(Activity tab, String sampleId, String entry) {
		ListView lv = list(tab);
		int pos = ids(lv).indexOf(sampleId);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (entry.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(d).clickOnItem(i);
			}
		}
		return shadowOf(tab).getNextStartedActivity();
	}

	static <T extends Activity> T next(Intent in, Class<T> screen) {
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return open(screen, in);
	}

	static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static Button button(Activity a, String text) {
		return (Button) find(a.getWindow().getDecorView(), v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
	}

	static TextView text(Activity a, String start) {
		return (TextView) find(a.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
	}
}
