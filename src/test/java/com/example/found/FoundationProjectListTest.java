/*
 * Checks the project list: it shows three projects, a project with tasks opens the task list with
 * the project guid and tasks in its intent, and one without tasks starts nothing and shows a
 * toast.
 */
package com.example.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.FoundTaskList;
import com.example.textapp.FoundTaskListActivity;
import com.example.textapp.FoundationProjectListActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationProjectListTest extends FoundFlow {

	@Test
	public void projectWithTasksOpensTaskListAndOneWithoutSaysSo() {
		FoundationProjectListActivity a = projects();
		ListView lv = (ListView) a.findViewById(R.id.foundationprojectlist);
		assertEquals(3, lv.getAdapter().getCount());
		TextView name = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_foundationProjectName);
		assertEquals("阳光花园一期桩基检测", name.getText().toString());

		Intent in = tapProject(a, 0);
		assertEquals(FoundTaskListActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("p1", in.getStringExtra("FoundationProjectGuid"));
		// At least 7 tasks are required, not an exact count, so added fixture tasks don't break
		// this.
		assertTrue(((FoundTaskList) in.getSerializableExtra("FoundTaskList")).size() >= 7);

		// The third project has no tasks, so no screen starts and only the toast answers the tap.
		assertNull(tapProject(a, 2));
		assertEquals("没有待处理任务", ShadowToast.getTextOfLatestToast());
	}
}
