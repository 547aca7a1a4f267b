/*
 * Reads the sample context from the intent extras, then loads the photo list on a background
 * thread through visitDataBases, which fills a fresh ThumbnailList and signals the handler with
 * what 0 so the list is swapped in on the UI thread. A camera result becomes an ImageInfo stamped
 * with the current GPS fix and the file's MD5. It is saved with its owner link and a WitnessSample
 * row, and the list is reloaded. Upload starts one UpLoadPictrueTask per checked unsent thumbnail,
 * and each task's callback marks its own row sent; delete removes the checked rows from the
 * database and the list.
 */
package com.example.textapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.AttachmentInfo;
import com.example.classes.MyFunction;
import com.example.classes.Thumbnail;
import com.example.classes.ThumbnailList;
import com.example.classes.visitDataBases;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.map.MapHelper;
import com.example.myThread.UpLoadPictrueTask;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

/**
 * Witness photos: takes the sample's photos with the camera app, lists them with their distance to the
 * project point, uploads the checked ones and deletes checked unsent ones.
 */
public class PictureActivity extends Activity {
	/**
	 * Request code for the camera, matched again in onActivityResult.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private AppData app;
	private DataBase db;
	/**
	 * Upload credentials and endpoint: the stored token and configured picture address, each
	 * falling back to an AppData value when null or empty.
	 */
	private String token, pictrueAddress;
	/**
	 * Sample context from the starting intent; a null or empty baiduPoint hides the distance line
	 * in each row.
	 */
	private String projectId, materialID, sampleType, materialType, workName, uniqueName, baiduPoint, sampleData;
	private boolean isOnlySend;
	private MapHelper map = new MapHelper();
	/**
	 * The list the adapter draws; it is replaced as a whole when a load finishes.
	 */
	private ThumbnailList thumbnails = new ThumbnailList();
	/**
	 * A fresh list handed to each background load, which the handler then swaps in.
	 */
	private ThumbnailList loading;
	private PictureAdapter adapter = new PictureAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		app = (AppData) getApplication();
		db = DataBase.getInstance(getApplicationContext());
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		// A missing or empty stored token falls back to the logged-in user's code.
		if (token == null || "".equals(token)) {
			token = app.getLoginUser().getCode();
		}
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress)) {
			pictrueAddress = app.getPictrueAddress();
		}
		Bundle bd = getIntent().getExtras();
		projectId = bd.getString("projectId");
		materialID = bd.getString("MaterialID");
		sampleType = bd.getString("sampleType");
		materialType = bd.getString("materialType");
		workName = bd.getString("workName");
		uniqueName = bd.getString("uniqueName");
		baiduPoint = bd.getString("BaiduPoint");
		sampleData = bd.getString("sampleData");
		// Send only: no new photos, all unsent photos of the user are listed
		isOnlySend = bd.getBoolean("IsOnlySend", false);

		((TextView) findViewById(R.id.tv_picturetitle)).setText(bd.getString("projectName", "") + " " + uniqueName);
		((ListView) findViewById(R.id.lv_picture)).setAdapter(adapter);
		Button take = (Button) findViewById(R.id.bt_picturetake);
		take.setVisibility(isOnlySend ? View.GONE : View.VISIBLE);
		take.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onActivityResult later hashes the file at UtilTool.GetFullFileName(db), so the
				// capture has to end up at that path.
				UtilTool.StartTakingPictures(PictureActivity.this, db, RESULT_CAPTURE_IMAGE);
			}
		});
		findViewById(R.id.bt_pictureupload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload();
			}
		});
		findViewById(R.id.bt_picturedelete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete();
			}
		});
		findViewById(R.id.bt_pictureback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((CheckBox) findViewById(R.id.cb_pictureall)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// Passes the new state to selectAllNoSend on the current list, then redraws so the
				// row checkboxes follow.
				thumbnails.selectAllNoSend(checked);
				adapter.notifyDataSetChanged();
			}
		});
		// First load; each saved photo triggers another one.
		load();
	}

	private void load() {
		loading = new ThumbnailList();
		// Runs off the UI thread; visitDataBases fills loading and messages handler when it is
		// done.
		new Thread(new visitDataBases(this, db, null, baiduPoint, app.getLoginUser(), !isOnlySend, materialID, map,
				loading, handler)).start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the list and adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The old list's bitmaps are released before it is dropped, and the adapter
				// redraws from the new list straight after.
				thumbnails.recycleThumbnail();
				thumbnails = loading;
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures and other request codes are ignored, and nothing is saved.
		if (requestCode != RESULT_CAPTURE_IMAGE || resultCode != RESULT_OK) {
			return;
		}
		GpsData gpsData = Locator.instance(getApplicationContext()).getData();
		try {
			// Without a location fix no row is written for this photo.
			if (!gpsData.hasGPSData()) {
				Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (ParseException e) {
			// A ParseException from hasGPSData also drops the photo, without any message.
			e.printStackTrace();
			return;
		}
		ImageInfo info = new ImageInfo();
		info.setGuid(UUID.randomUUID().toString());
		info.setTakeTime(UtilTool.getNowDateTime());
		info.setTakePerson(app.getLoginUser().getUserName());
		info.setIsSend(0);
		info.setDataGuid(materialID);
		info.setMaterialType(materialType);
		info.setWork(uniqueName);
		// Appended after the photos shown, e.g. with 3 listed the new photo gets Sequence 4.
		info.setSequence(thumbnails.size() + 1);
		info.setImagePath(UtilTool.GetFullFileName(db));
		info.setLatitude(gpsData.getLatitude());
		info.setLongitude(gpsData.getLongitude());
		// Type holds the location provider code taken from GpsData.
		info.setType(gpsData.getProvider());
		info.setPosAddress(gpsData.getAddress());
		info.setPosTime(gpsData.getTime());
		try {
			// MD5 of the saved file; if the file cannot be read, the method stops before any row
			// is written.
			info.setMd5(MyFunction.getFileMd5(new File(info.getImagePath())));
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "照片保存失败！", Toast.LENGTH_LONG).show();
			return;
		}
		// Photo row first, then its owner link to the sample, then the WitnessSample row, each as
		// its own statement.
		ImageInfoManager.insert(db, info);
		ImageInfoManager.insertImageInfoOwner(db, info.getGuid(), materialID);
		// Witnessed samples: one row per sample that has photos (visitDataBases drops it with its last photo)
		db.getWritableDatabase().execSQL("insert into WitnessSample (Guid,ProjectId,MaterialType,Work,SampleData,WitnessPerson)"
				+ " select ?,?,?,?,?,? where not exists (select 1 from WitnessSample where Guid=?)",
				new Object[] { materialID, projectId, sampleType, workName, sampleData, info.getTakePerson(), materialID });
		// Reloads so the new photo and its distance show up.
		load();
	}

	private void upload() {
		// Records whether any checked unsent item exists, for the message at the end.
		boolean any = false;
		for (final Thumbnail t : thumbnails.GetDats()) {
			// Only checked, unsent items upload; sent items are skipped even if they are still
			// checked.
			if (!t.getIsCheck() || t.getIsSend()) {
				continue;
			}
			any = true;
			AttachmentInfo a = t.getAttach();
			// Built from the thumbnail's attachment rather than read back from the database;
			// TakePerson, Md5, Work and IsSend are left unset.
			ImageInfo image = new ImageInfo();
			image.setGuid(a.getId());
			image.setDataGuid(a.getSampleGuid());
			image.setImagePath(a.getFileName());
			image.setLatitude(a.getLatitude());
			image.setLongitude(a.getLongitude());
			image.setTakeTime(a.getPhotoDate());
			image.setMaterialType(a.getMaterialType());
			image.setType(a.getGType());
			image.setPosAddress(a.getPosAddress());
			image.setPosTime(a.getPosTime());
			new UpLoadPictrueTask(this, app.getLoginUser(), image, db, token, pictrueAddress, new UpLoadPictrueTask.IHandle() {
				public boolean doWork(ImageInfo info, boolean isOk) {
					// On failure the item stays checked and unsent, so pressing upload again
					// retries it.
					if (isOk) {
						t.setState("已发送");
						t.setIsCheck(false);
					}
					adapter.notifyDataSetChanged();
					return true;
				}
			}).execute();
		}
		if (!any) {
			Toast.makeText(getApplicationContext(), "请选择未发送的照片", Toast.LENGTH_SHORT).show();
		}
	}

	/** Deletes the checked photos (only unsent ones can be checked): rows, list items and files */
	private void delete() {
		// Each checked item loses its ImageInfo row and owner link; its WitnessSample row is not
		// touched here.
		for (Thumbnail t : thumbnails.GetDats()) {
			if (t.getIsCheck()) {
				ImageInfoManager.delete(db, t.getAttach().getId());
				ImageInfoManager.deleteImageInfoOwner(db, t.getAttach().getId());
			}
		}
		// Runs after the loop, because the loop still needs the checked flags.
		thumbnails.deleteAll();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new row view on every call and ignores convertView, so each checkbox listener is
	 * bound to its own Thumbnail.
	 */
	private class PictureAdapter extends BaseAdapter {
		public int getCount() {
			return thumbnails.size();
		}

		public Object getItem(int position) {
			return thumbnails.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Thumbnail t = thumbnails.get(position);
			LinearLayout row = new LinearLayout(PictureActivity.this);
			ImageView iv = new ImageView(PictureActivity.this);
			iv.setImageBitmap(t.getImage());
			// Thumbnail drawn at 150 by 150 pixels.
			row.addView(iv, new LinearLayout.LayoutParams(150, 150));
			CheckBox cb = new CheckBox(PictureActivity.this);
			// The distance line appears only when the project point is known.
			String distance = baiduPoint == null || "".equals(baiduPoint) ? "" : "\n距离：" + t.getDistance() + "米";
			cb.setText(t.getUniqueName() + "\n" + t.getState() + distance);
			// setChecked runs before the listener is attached, so restoring the state does not
			// write back to t.
			cb.setChecked(t.getIsCheck());
			// Sent photos show a disabled checkbox, so the user cannot check them.
			cb.setEnabled(!t.getIsSend());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean checked) {
					t.setIsCheck(checked);
				}
			});
			row.addView(cb);
			return row;
		}
	}
}
