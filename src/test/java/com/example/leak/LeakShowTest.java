/*
 * Checks the read-only record screen for L3, opened from the management list. A picture is first
 * put on the fixture server through Uploader itself, so the grid has one thumbnail to fetch. The
 * test then reads the fields and the two-row history and taps the thumbnail for the large-image
 * dialog. Finally it leaves while a second large image is loading, to show that no dialog opens
 * over the finished screen.
 */
package com.example.leak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Fixture;
import com.example.classes.AppData;
import com.example.classes.AttachmentInfo;
import com.example.classes.Uploader;
import com.example.textapp.LeakDataShowActivity;
import com.example.textapp.LeakMgeTaskListActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** A record shown read-only: fields, pictures (thumbnails, large image on tap), operation history. */
@RunWith(RobolectricTestRunner.class)
public class LeakShowTest extends LeakFlow {

	@Test
	public void recordShowsFieldsPicturesAndHistory() throws Exception {
		AppData ad = (AppData) ctx.getApplicationContext();
		AttachmentInfo photo = new AttachmentInfo();
		photo.setSampleGuid("L3");
		photo.setFileName(Fixture.jpeg(new File(ctx.getCacheDir(), "window.jpg")).getPath());
		photo.setMaterialType("渗漏防治");
		// Uploaded directly rather than through the camera, with the logged-in user's code and the
		// app's picture address; the row count then proves exactly one picture is linked to L3.
		new Uploader(ad.getLoginUser().getCode(), ctx, ad.getLoginUser(), false, ad.getPictrueAddress()).upload(photo);
		assertEquals(1, Fixture.server().data.where("pictures", "dataGuid", "L3").size());

		LeakMgeTaskListActivity list = (LeakMgeTaskListActivity) loaded(Robolectric.setupActivity(LeakMgeTaskListActivity.class));
		// The crash list taken before opening is handed to assertCrashHandedOn afterwards,
		// bracketing only the screen's start.
		List<Throwable> crashes = Fixture.crashes();
		LeakDataShowActivity a = open(LeakDataShowActivity.class, list, "L3");
		Fixture.assertCrashHandedOn(crashes);
		assertEquals("阳光花园一期", text(a, R.id.leakfilltitle));
		assertEquals("2024-04-20", text(a, R.id.edt_workDate));
		assertEquals("1#;5;D-4", text(a, R.id.edt_buildingNo));
		assertEquals("窗台下渗水", text(a, R.id.tv_description));
		assertEquals("1.窗台外侧\n2.淋水试验", text(a, R.id.leak_fill_tpyq));

		ListView opers = (ListView) a.findViewById(R.id.lv_leakoperlist);
		assertEquals(2, opers.getAdapter().getCount());
		// Position 1 is the second history entry, the audit step; row 0 is not checked here.
		View audit = opers.getAdapter().getView(1, null, opers);
		assertEquals("李四", ((TextView) audit.findViewById(R.id.tv_PersonName)).getText().toString());
		assertEquals("通过", ((TextView) audit.findViewById(R.id.tv_Conclusion)).getText().toString());

		// The grid fills only after the picture arrives; a count of exactly 1 shows it holds that
		// picture and no extra tile.
		Fixture.until(() -> cells(a) == 1);
		assertEquals("no 删除 on a read-only screen", View.GONE, cell(a, 0).findViewById(R.id.bt_del).getVisibility());
		ImageView thumb = (ImageView) cell(a, 0).findViewById(R.id.img_pic);
		assertNotNull(((com.example.classes.PicInfo) thumb.getTag()).getBitmap());
		thumb.performClick();
		Fixture.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.large_image) != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertNotNull(((ImageView) d.findViewById(R.id.large_image)).getDrawable());

		// Tapped again, then left before the large picture arrives: nothing opens over the closed screen.
		d.findViewById(R.id.large_image).performClick();
		thumb.performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.btn_leakfillback).performClick();
		Fixture.until(() -> !loading.isShowing());
		// assertSame proves that no alert dialog was created after the loading one, so the late
		// large picture opened nothing.
		assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
	}
}
