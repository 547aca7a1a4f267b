package com.example.found;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.Fixture;
import com.example.classes.FoundTask;
import com.example.textapp.FoundTaskListActivity;
import com.example.textapp.FoundationProjectListActivity;
import com.example.textapp.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the 地基检测 tests: log in, open a project's task list, press a row's button. */
public abstract class FoundFlow {
	protected Context ctx;

	@Before
	public void logIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Fixture.login(ctx, "zhangsan", "123456");
	}

	static Map<String, String> row(String table, String guid) {
		return Fixture.server().data.find(table, "Guid", guid);
	}

	/** The project list screen with its list loaded. */
	FoundationProjectListActivity projects() {
		FoundationProjectListActivity a = Robolectric.setupActivity(FoundationProjectListActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.foundationprojectlist);
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return a;
	}

	/** Taps the project at position; returns the screen it started (or null) after the reply. */
	static Intent tapProject(FoundationProjectListActivity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.foundationprojectlist);
		lv.performItemClick(null, position, position);
		Fixture.until(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The task list of project position (0 = p1, 1 = p2), loaded with its methods. */
	FoundTaskListActivity tasks(int project) {
		Intent in = tapProject(projects(), project);
		assertNotNull(in);
		FoundTaskListActivity a = Robolectric.buildActivity(FoundTaskListActivity.class, in).setup().get();
		android.widget.Spinner methods = (android.widget.Spinner) a.findViewById(R.id.sp_foundTask_method);
		Fixture.until(() -> methods.getAdapter().getCount() > 0);
		settle();
		return a;
	}

	/** Lets replies still on their way arrive. */
	static void settle() {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<FoundTask> shown(FoundTaskListActivity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.foundtasklist)).getAdapter();
		List<FoundTask> list = new ArrayList<FoundTask>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			list.add((FoundTask) ad.getItem(i));
		}
		return list;
	}

	static int position(FoundTaskListActivity a, String guid) {
		List<FoundTask> list = shown(a);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getGuid().equals(guid)) {
				return i;
			}
		}
		fail("task " + guid + " not listed");
		return -1;
	}

	/** The row of a task as the list draws it. */
	static android.view.View rowView(FoundTaskListActivity a, String guid) {
		ListView lv = (ListView) a.findViewById(R.id.foundtasklist);
		return lv.getAdapter().getView(position(a, guid), null, lv);
	}

	/** Presses a row button of the task and returns the screen it starts. */
	static Intent press(FoundTaskListActivity a, String guid, int button) {
		rowView(a, guid).findViewById(button).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertNotNull(in);
		return in;
	}

	/** Opens the screen a row button starts, as a started activity. */
	<T extends Activity> T open(Class<T> type, int project, String guid, int button) {
		return Robolectric.buildActivity(type, press(tasks(project), guid, button)).setup().get();
	}
}
