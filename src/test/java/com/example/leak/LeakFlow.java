package com.example.leak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.LeakData;
import com.example.classes.ProjectInfo;
import com.example.textapp.LeakProjectListActivity;
import com.example.textapp.LeakTaskListActivity;
import com.example.textapp.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** Shared steps of the leak tests: log in, open a project's records, take a photo. */
public abstract class LeakFlow {
	protected Context ctx;

	@Before
	public void seedAndLogIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		login("zhangsan");
	}

	void login(String id) throws Exception {
		Fixture.login(ctx, id, "123456");
	}

	static Map<String, String> record(String guid) {
		return Fixture.server().data.find("leakdata", "Guid", guid);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertNotNull(in);
		return in;
	}

	/** The 渗透封闭 project list (as the menu tile's intent opens it, or null), loaded. */
	static LeakProjectListActivity projects(Intent in) {
		LeakProjectListActivity a = Robolectric.buildActivity(LeakProjectListActivity.class, in).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.leakprojectlist);
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return a;
	}

	/** Taps the project in the project list and opens its records. */
	static LeakTaskListActivity records(String project) {
		return records(null, project);
	}

	static LeakTaskListActivity records(Intent tile, String project) {
		LeakProjectListActivity a = projects(tile);
		ListView lv = (ListView) a.findViewById(R.id.leakprojectlist);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((ProjectInfo) lv.getAdapter().getItem(i)).getId().equals(project)) {
				lv.performItemClick(null, i, i);
				return (LeakTaskListActivity) loaded(Robolectric.buildActivity(LeakTaskListActivity.class, next(a)).setup().get());
			}
		}
		throw new AssertionError("project " + project + " not listed");
	}

	/** Waits for a record list screen's first reply. */
	static Activity loaded(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.leaktasklist);
		Fixture.until(() -> lv.getAdapter() != null);
		return a;
	}

	static List<LeakData> shown(Activity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.leaktasklist)).getAdapter();
		List<LeakData> list = new ArrayList<LeakData>();
		for (int i = 0; i < ad.getCount(); i++) {
			list.add((LeakData) ad.getItem(i));
		}
		return list;
	}

	static List<String> guids(Activity a) {
		List<String> list = new ArrayList<String>();
		for (LeakData d : shown(a)) {
			list.add(d.getGuid());
		}
		return list;
	}

	/** The row of a record as the list draws it. */
	static View row(Activity a, String guid) {
		ListView lv = (ListView) a.findViewById(R.id.leaktasklist);
		return lv.getAdapter().getView(guids(a).indexOf(guid), null, lv);
	}

	/** Presses the row's action button and opens the screen it starts. */
	static <T extends Activity> T open(Class<T> type, Activity list, String guid) {
		return opened(type, list, guid).get();
	}

	/** As open, keeping the screen's controller (to leave, recreate or restore it). */
	static <T extends Activity> ActivityController<T> opened(Class<T> type, Activity list, String guid) {
		row(list, guid).findViewById(R.id.bt_leakOpt).performClick();
		Intent in = next(list);
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup();
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.pic);
	}

	static int cells(Activity a) {
		return grid(a).getAdapter() == null ? -1 : grid(a).getAdapter().getCount();
	}

	static View cell(Activity a, int i) {
		return grid(a).getAdapter().getView(i, null, grid(a));
	}

	/** Taps the camera tile (the last cell); the camera app writes a JPEG where the app asked; waits for the upload. */
	void takePhoto(Activity a) throws Exception {
		Fixture.placeDevice(ctx, 30.27, 120.15);
		int before = cells(a);
		cell(a, before - 1).findViewById(R.id.img_pic).performClick();
		Fixture.camera(a);
		Fixture.until(() -> cells(a) == before + 1);
	}
}
