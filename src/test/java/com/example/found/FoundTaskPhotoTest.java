/*
 * Tests a task's photo screen. A photo is taken by tapping the grid's last tile. It is uploaded
 * when a Wi-Fi network is reported and kept locally with isSend 0 when none is; it can later be
 * resent or deleted, and the task can be ended. The network helper sets what the connectivity
 * service reports, so it has to run before the step whose behaviour depends on it. Photos are read
 * back from the grid adapter. An upload counts as done when the server data holds a pictures row
 * whose dataGuid is the task's guid.
 */
package com.example.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.example.Fixture;
import com.example.photo.MediaScanStandIn;
import com.example.sqliteDb.ImageInfo;
import com.example.textapp.FoundTaskTakePhotoActivity;
import com.example.textapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Photos of a task: the camera app writes the file the app named; uploads go to the picture service. */
@RunWith(RobolectricTestRunner.class)
public class FoundTaskPhotoTest extends FoundFlow {

	void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False sets no active network at all (null), not a disconnected Wi-Fi one.
		shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	FoundTaskTakePhotoActivity photos(String task) {
		MediaScanStandIn.install();
		Fixture.placeDevice(ctx, 30.27, 120.15);
		// t3 is reached through project 0; every other task goes through project 1. The device
		// location is placed before the screen opens.
		FoundTaskTakePhotoActivity a = open(FoundTaskTakePhotoActivity.class, task.equals("t3") ? 0 : 1, task,
				R.id.bt_foundTask);
		Fixture.until(() -> grid(a).getAdapter() != null);
		return a;
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gvfoundPic);
	}

	/** The photos shown, without the take-photo tile (always last). */
	static List<ImageInfo> shownPhotos(Activity a) {
		ListAdapter ad = grid(a).getAdapter();
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		// Stops at count minus one so the take-photo tile is left out. A grid holding only the
		// tile gives an empty list, while an empty adapter would fail at getItem(-1).
		for (int i = 0; i < ad.getCount() - 1; i++) {
			list.add((ImageInfo) ad.getItem(i));
		}
		// The last item must carry flag 1, which marks it as the tile rather than a photo.
		assertEquals(1, ((ImageInfo) ad.getItem(ad.getCount() - 1)).getFlag());
		return list;
	}

	/** Taps the take-photo tile; the camera app writes a JPEG to the file the app asked for. */
	static File takePhoto(FoundTaskTakePhotoActivity a) throws Exception {
		// The tile is always the last position, so its index is count minus one.
		int tile = grid(a).getAdapter().getCount() - 1;
		grid(a).performItemClick(null, tile, tile);
		return Fixture.camera(a);
	}

	static boolean uploaded(String task) {
		return Fixture.server().data.find("pictures", "dataGuid", task) != null;
	}

	@Test
	public void photoIsStoredAndUploadedThenEndCompletesTheTask() throws Exception {
		network(true);
		List<Throwable> crashes = Fixture.crashes();
		FoundTaskTakePhotoActivity a = photos("t3");
		Fixture.assertCrashHandedOn(crashes);
		a.findViewById(R.id.bt_end).performClick();
		// Ending a task that has no photo is refused with this toast.
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

		File file = takePhoto(a);
		// Waits for both the photo in the grid and its sent flag, since the upload reply comes
		// after the photo is listed.
		Fixture.until(() -> shownPhotos(a).size() == 1 && shownPhotos(a).get(0).getIsSend() == 1);
		ImageInfo photo = shownPhotos(a).get(0);
		assertEquals(file.getAbsolutePath(), photo.getImagePath());
		assertEquals("t3", photo.getDataGuid());
		assertTrue(uploaded("t3"));

		a.findViewById(R.id.bt_end).performClick();
		// Ending asks for confirmation; only the positive button completes the task and closes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fixture.until(a::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已完成", row("foundtasks", "t3").get("StateName"));
	}

	@Test
	public void resendUploadsUnsentPhotosAndDeleteRemovesThem() throws Exception {
		network(false);
		FoundTaskTakePhotoActivity a = photos("t9");
		takePhoto(a);
		Fixture.until(() -> shownPhotos(a).size() == 1);
		// Without a network the photo is still listed but stays unsent, and ending is still
		// refused because no photo has been sent.
		assertEquals("没有网络，图片已保存在本地，请稍后发送！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shownPhotos(a).get(0).getIsSend());
		assertFalse(uploaded("t9"));
		a.findViewById(R.id.bt_end).performClick();
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

		network(true);
		// Resend is pressed only after the network comes back, so the stored photo's flag turns to
		// 1 and the server gets its row.
		a.findViewById(R.id.bt_resend).performClick();
		Fixture.until(() -> shownPhotos(a).get(0).getIsSend() == 1);
		assertTrue(uploaded("t9"));

		network(false);
		// This second photo is taken offline, so it is the only unsent one. The delete button
		// removes it, both from the grid and from disk, and keeps the sent one.
		File unsent = takePhoto(a);
		Fixture.until(() -> shownPhotos(a).size() == 2);
		a.findViewById(R.id.bt_delete).performClick();
		Fixture.until(() -> shownPhotos(a).size() == 1);
		assertEquals(1, shownPhotos(a).get(0).getIsSend());
		assertFalse(unsent.exists());
	}
}
