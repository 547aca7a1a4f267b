/*
 * Tests the leak fill screen for new, draft and returned records. A new record is reached from the
 * add button and the node screen. Its guid comes from the LeakData extra, before the server has
 * any row for it. Saving and submitting are refused until a photo exists, and photos reach the
 * server under the record's guid even before the record is saved. Step is "0" after saving and "1"
 * after submitting. The last test recreates the screen while the camera intent is pending and
 * delivers the result to the new instance.
 */
package com.example.leak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.Fixture;
import com.example.classes.LeakData;
import com.example.textapp.LeakDataFillActivity;
import com.example.textapp.LeakNodeActivity;
import com.example.textapp.LeakTaskListActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** A 质量员 adds, saves, submits, edits and deletes leak records with photos. */
@RunWith(RobolectricTestRunner.class)
public class LeakFillTest extends LeakFlow {

	/**
	 * Sets a field's text directly, with no validation of the id's view type.
	 */
	static void type(LeakDataFillActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void qualityStaffAddsARecordSavesItAsDraftThenSubmits() throws Exception {
		LeakTaskListActivity list = records("p1");
		list.findViewById(R.id.btn_Add).performClick();
		List<Throwable> crashes = Fixture.crashes();
		LeakNodeActivity nodes = Robolectric.buildActivity(LeakNodeActivity.class, next(list)).setup().get();
		ListView lv = (ListView) nodes.findViewById(R.id.lv_leakNodelist);
		// The node screen lists three groups. The new record's node is the first button in the
		// third group's grid.
		Fixture.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		Fixture.assertCrashHandedOn(crashes);
		View bath = lv.getAdapter().getView(2, null, lv);
		GridView g = (GridView) bath.findViewById(R.id.gvleakNodes);
		g.getAdapter().getView(0, null, g).findViewById(R.id.btn_leakNode).performClick();
		Intent in = next(nodes);
		// The guid is read before the screen opens so that server rows can be looked up even while
		// no record exists.
		String guid = ((LeakData) in.getSerializableExtra(LeakDataFillActivity.LEAKDATAKEY)).getGuid();
		crashes = Fixture.crashes();
		LeakDataFillActivity a = Robolectric.buildActivity(LeakDataFillActivity.class, in).setup().get();
		Fixture.until(() -> cells(a) == 1);
		Fixture.assertCrashHandedOn(crashes);
		assertEquals("1.地漏周边剔凿\n2.堵漏灵封堵，闭水24小时", text(a, R.id.leak_fill_zfyq));
		// A record that was never saved offers no delete button.
		assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());

		a.findViewById(R.id.btn_WorkDate).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2024, 5, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-6-3", text(a, R.id.edt_workDate));
		type(a, R.id.edt_buildingNo, "7#");
		type(a, R.id.edt_floor, "4");
		type(a, R.id.edt_axis, "C-3");
		type(a, R.id.edt_description, "地漏周边渗水+5%AB轴");

		a.findViewById(R.id.btnSave).performClick();
		// Saving without a photo is refused, and no record is created.
		assertEquals("没有现场照片", ShadowToast.getTextOfLatestToast());
		assertNull(record(guid));

		takePhoto(a);
		// The photo is already stored on the server under the record's guid, though the record
		// itself has not been saved yet.
		assertEquals(guid, Fixture.server().data.find("pictures", "dataGuid", guid).get("dataGuid"));
		a.findViewById(R.id.btnSave).performClick();
		Fixture.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> r = record(guid);
		// A saved draft has Step "0" and is bound to node ln31.
		assertEquals("0", r.get("Step"));
		assertEquals("ln31", r.get("NodeGuid"));
		assertEquals("2024-6-3|7#|4|C-3|地漏周边渗水+5%AB轴",
				r.get("WorkDate") + "|" + r.get("BuildingNo") + "|" + r.get("Floor") + "|" + r.get("Axis") + "|" + r.get("Description"));
		// Delete appears once the record exists on the server.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnDelete).getVisibility());

		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", record(guid).get("Step"));
		// Submitting moves Step to "1" and adds a leakopers entry whose StepName is 提交.
		assertEquals("提交", Fixture.server().data.find("leakopers", "DataGuid", guid).get("StepName"));
	}

	@Test
	public void draftIsEditedItsPictureDeletedThenTheDraftDeleted() throws Exception {
		LeakDataFillActivity a = open(LeakDataFillActivity.class, records("p1"), "L1");
		Fixture.until(() -> cells(a) == 1);
		assertEquals("女儿墙根部渗水", text(a, R.id.edt_description));
		assertEquals("A-C", text(a, R.id.edt_axis));
		// A draft has no audit history, so the oper list is hidden and delete is offered.
		assertEquals(View.GONE, a.findViewById(R.id.taskFillOpers).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnDelete).getVisibility());

		takePhoto(a);
		takePhoto(a);
		assertEquals(2, Fixture.server().data.where("pictures", "dataGuid", "L1").size());
		cell(a, 0).findViewById(R.id.bt_del).performClick();
		// The count goes from three cells to two, while the server drops from two pictures to one.
		// This shows deleting a cell also removes its picture there.
		Fixture.until(() -> cells(a) == 2);
		assertEquals(1, Fixture.server().data.where("pictures", "dataGuid", "L1").size());

		type(a, R.id.edt_floor, "女儿墙");
		a.findViewById(R.id.btnSave).performClick();
		Fixture.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("女儿墙", record("L1").get("Floor"));

		// Deleting the draft removes both the record and every picture stored under its guid.
		a.findViewById(R.id.btnDelete).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(record("L1"));
		assertTrue(Fixture.server().data.where("pictures", "dataGuid", "L1").isEmpty());
	}

	@Test
	public void reworkShowsTheLastAuditAndCannotBeDeleted() throws Exception {
		LeakDataFillActivity a = open(LeakDataFillActivity.class, records("p1"), "L4");
		Fixture.until(() -> cells(a) == 1);
		// A returned record can't be deleted. Its last audit opinion is listed once.
		assertEquals(View.GONE, a.findViewById(R.id.btnDelete).getVisibility());
		ListView opers = (ListView) a.findViewById(R.id.lv_leakoperlist);
		assertEquals(1, opers.getAdapter().getCount());
		View last = opers.getAdapter().getView(0, null, opers);
		assertEquals("封堵不密实，重新处理", ((android.widget.TextView) last.findViewById(R.id.tv_Opinion)).getText().toString());

		a.findViewById(R.id.btnSubmit).performClick();
		// Submitting is refused until a new photo is taken, even though the record was returned
		// with photos before.
		assertEquals("没有现场照片", ShadowToast.getTextOfLatestToast());
		takePhoto(a);
		a.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("1", record("L4").get("Step"));
	}

	/** The system recreates the screen while the camera app is open; the photo still reaches the record. */
	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsUploaded() throws Exception {
		ActivityController<LeakDataFillActivity> c = opened(LeakDataFillActivity.class, records("p1"), "L4");
		Fixture.until(() -> cells(c.get()) == 1);
		Fixture.placeDevice(ctx, 30.27, 120.15);
		cell(c.get(), 0).findViewById(R.id.img_pic).performClick();
		// The camera is started for a result. Its intent carries the output uri where the picture
		// must be written.
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		assertNotNull(camera);

		// The screen is recreated before the camera answers. The file at the intent's EXTRA_OUTPUT
		// path is then filled through Fixture.jpeg, and the result is delivered to the new
		// instance b.
		LeakDataFillActivity b = c.recreate().get();
		Fixture.jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(b).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Fixture.until(() -> cells(b) == 2);
		assertEquals(1, Fixture.server().data.where("pictures", "dataGuid", "L4").size());
		b.findViewById(R.id.btnSubmit).performClick();
		Fixture.until(b::isFinishing);
		assertEquals("1", record("L4").get("Step"));
	}
}
