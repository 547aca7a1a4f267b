/*
 * Uploads one stored image and its position and time metadata through Uploader in the background,
 * while a non-cancelable horizontal progress dialog shows the percentage. On success the ImageInfo
 * is marked as sent in memory, and also in storage through ImageInfoManager when a DataBase was
 * given. On failure the response code is shown as a toast. In both cases the dialog is dismissed
 * first and the optional IHandle callback is then given the image and the success flag.
 */
package com.example.myThread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.classes.AttachmentInfo;
import com.example.classes.ResponseCode;
import com.example.classes.Uploader;
import com.example.classes.UserInfo;
import com.example.database.DataBase;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

public class UpLoadPictrueTask extends AsyncTask<String, Integer, ResponseCode> {
	/**
	 * Called on the UI thread after the upload result has been recorded; the boolean it returns is
	 * not read here.
	 */
	public interface IHandle {
		public boolean doWork(ImageInfo info, boolean isOk);
	}

	private Activity activity;
	private ImageInfo image;
	private UserInfo user;
	private String token;
	private ProgressDialog dg = null;
	private IHandle handler;
	private DataBase db;
	private String picAddress;

	public UpLoadPictrueTask(Activity activity, UserInfo user, ImageInfo image, DataBase db, String token,
			String picAddress, IHandle h) {
		this.activity = activity;
		this.image = image;
		this.token = token;
		this.user = user;
		this.picAddress = picAddress;
		this.handler = h;
		this.db = db;
	}

	/**
	 * Runs on the UI thread before doInBackground, so dg exists before any progress update
	 * arrives.
	 */
	protected void onPreExecute() {
		dg = new ProgressDialog(this.activity);
		dg.setMessage("正在发送...");
		dg.setIndeterminate(false);
		dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dg.setProgress(0);
		dg.setCancelable(false);
		dg.show();
	}

	@Override
	protected ResponseCode doInBackground(String... params) {
		Uploader uploader = new Uploader(
		this.token, activity.getApplicationContext(), user, true, this.picAddress);
		// Uploader calls this from the background thread; publishProgress hands each percentage to
		// onProgressUpdate on the UI thread.
		uploader.AddProgressListener(new Uploader.ProgressListener() {

			@Override
			public void progressEvent(int percentageComplete) {
				// 更新进度
				publishProgress(percentageComplete);
			}
		});
		AttachmentInfo data = new AttachmentInfo();
		data.setSampleGuid(image.getDataGuid());
		data.setFileName(image.getImagePath());
		data.setLatitude(image.getLatitude());
		data.setLongitude(image.getLongitude());
		data.setPhotoDate(image.getTakeTime());
		data.setMaterialType(image.getMaterialType());
		data.setGType(image.getType());
		data.setPosAddress(image.getPosAddress());
		data.setPosTime(image.getPosTime());
		return uploader.upload(data);
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first value of each published batch is applied to the dialog.
		dg.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(ResponseCode result) {
		super.onPostExecute(result);
		dg.dismiss();
		if (result.getSuccess()) {
			// The image is marked as sent in memory even when db is null, so the callback sees
			// isSend 1 in both cases.
			this.image.setIsSend(1);
			if (this.db != null) {
				ImageInfoManager.updateIsSend(this.db, this.image.getGuid(), 1);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), result.getCode(), Toast.LENGTH_LONG).show();
		}
		// The handler is optional; with null, the task ends after the UI and database updates.
		if (this.handler != null) {
			this.handler.doWork(this.image, result.getSuccess());
		}
	}
}
