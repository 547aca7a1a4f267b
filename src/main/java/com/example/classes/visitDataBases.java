/*
 * Cleans local photo records against the files on disk, then loads the matching photo rows into
 * thumbnails, all on whatever thread calls run. The cleanup drops ImageInfo rows whose image file
 * is gone. It then deletes WitnessSample rows whose Guid matches no MaterialGuiD of a photo whose
 * file still exists. The load selects either every photo of the user or the unsent photos of one
 * sample, and turns each row into a Thumbnail with a 150x150 bitmap and its attachment fields.
 * Each Thumbnail is appended to the shared ThumbnailList, and a message with what 0 goes to the
 * handler once all rows are added.
 */
package com.example.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.database.DataBase;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @explain 访问数据库,获取本地照片信息
 */
public class visitDataBases implements Runnable {

	private Context context;
	private DataBase db;
	/**
	 * May be null; the cleanup then opens a readable database from db and keeps it here for the
	 * later deletes and queries.
	 */
	private SQLiteDatabase dbr;
	private Handler handler;
	/**
	 * Reference point for distances; when null or empty, thumbnails get a state but no distance.
	 */
	private String BaiduPoint;
	private UserInfo user;
	/**
	 * Chooses the query: false loads every photo taken by the user, true loads only unsent photos
	 * whose MaterialGuiD equals witnessSampleGuids.
	 */
	private boolean fromTakePictrue;	
	private String witnessSampleGuids;
	private MapHelper map;
	/**
	 * Receives every loaded thumbnail through GetDats(); rows are appended and existing entries
	 * are left in place.
	 */
	private ThumbnailList Thumbnails;

	public visitDataBases(Context context, DataBase db, SQLiteDatabase dbr,
			String baiduPoint, UserInfo user, boolean fromTakePictrue,
			String witnessSampleGuids, MapHelper map,
			ThumbnailList thumbnails, Handler handler) {
		this.context = context;
		this.db = db;
		this.dbr = dbr;
		this.handler = handler;
		this.BaiduPoint = baiduPoint;
		this.user = user;
		this.fromTakePictrue = fromTakePictrue;
		this.witnessSampleGuids = witnessSampleGuids;
		this.map = map;
		this.Thumbnails = thumbnails;
	}

	/**
	 * Does all the database and bitmap work on the calling thread and reports back only through
	 * the handler.
	 */
	public void run() {
		getPictureInfoFromDB();
	}

	/**
	 * @title 获取数据库中的图片信息
	 * @explain 获取数据库中的图片信息
	 */
	private void getPictureInfoFromDB() {
		// Columns are read by position below: 0 is Guid, 1 is MaterialGuiD, 2 is ImagePath.
		String getPathSql = "select Guid,MaterialGuiD,ImagePath from ImageInfo";//如果本地文件不存在，数据库中对应照片也应被删除
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		Cursor c_path = dbr.rawQuery(getPathSql, null);
		List<String> delete = new ArrayList<String>();
		List<String> notDelete = new ArrayList<String>();
		if (c_path.getCount() > 0) {
			c_path.moveToFirst();
			while (!c_path.isAfterLast()) {
				// A missing file marks the row's own Guid for deletion, while an existing file
				// keeps its MaterialGuiD as a sample in use, so a sample survives if any one of
				// its photos exists.
				if (!new File(c_path.getString(2)).exists()) {// 如果文件不存在，删除图片记录
					if (!delete.contains(c_path.getString(0))) {
						delete.add(c_path.getString(0));
					}
				} else {
					if (!notDelete.contains(c_path.getString(1))) {
						notDelete.add(c_path.getString(1));
					}
				}
				c_path.moveToNext();
			}
			if (delete.size() > 0) {
				String deleteStr = "";
				for (String s : delete) {
					deleteStr += ",'" + s + "'";
				}
				// Dropping the first character removes the leading comma, e.g. Guids a and b build
				// ",'a','b'" and become "'a','b'".
				deleteStr = deleteStr.substring(1, deleteStr.length());
				String deleteSql = "delete from ImageInfo where Guid in ("
						+ deleteStr + ")";
				dbr.execSQL(deleteSql);
			}
			String notDeleteStr = "";
			if (notDelete.size() > 0) {
				for (String s : notDelete) {
					notDeleteStr += ",'" + s + "'";
				}
				notDeleteStr = notDeleteStr.substring(1, notDeleteStr.length());
			}
			// Runs only when ImageInfo had rows, so an empty ImageInfo table leaves WitnessSample
			// untouched.
			String Sql = "delete from WitnessSample where Guid not in ("
					+ notDeleteStr + ")";
			dbr.execSQL(Sql);
		}
		c_path.close();
		String sql = "";
		String[] sqlArgs;
		if (!fromTakePictrue) {
			// Ordered so unsent rows (IsSend 0) come before sent ones, grouped by sample and then
			// by Sequence.
			sql = "select * from ImageInfo where TakePerson=? order by IsSend,MaterialGuiD,Sequence";
			sqlArgs = new String[] { String.valueOf(user.getUserName()) };
		} else {
			sql = "select * from ImageInfo where MaterialGuiD=? and IsSend = 0";
			sqlArgs = new String[] { String.valueOf(witnessSampleGuids) };
		}
		Cursor c = dbr.rawQuery(sql, sqlArgs);
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String path = c.getString(c.getColumnIndex("ImagePath"));
				Bitmap btmp = null;
				try {
					// On OutOfMemoryError btmp stays null, the toast is queued, and the row still
					// becomes a thumbnail, just without an image.
					btmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 150, 150);
				} catch (OutOfMemoryError e) {
					// The toast is shown on the handler's (UI) thread; this runs on a worker thread.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context,
									"图片太大或者内存不足，程序无法继续运行，请重启程序！",
									Toast.LENGTH_LONG).show();
						}
					});
				}
				int int_state = c.getInt(c.getColumnIndex("IsSend"));
				String str_state = "";
				if (int_state == 0) {
					str_state = "未发送";
				} else {
					str_state = "已发送";
				}
				boolean isCheck = false;
				// Unsent photos start checked and sent ones unchecked, matching the unsent or sent
				// state text above.
				if (int_state == 0) {
					isCheck = true;
				} else {
					isCheck = false;
				}
				String work = c.getString(c.getColumnIndex("Work"));
				Thumbnail t = new Thumbnail();
				t.setImage(btmp);
				t.setIsCheck(isCheck);
				t.setUniqueName(work);
				t.getAttach().setId(c.getString(c.getColumnIndex("Guid")));
				t.getAttach().setSampleGuid(
						c.getString(c.getColumnIndex("MaterialGuiD")));
				t.getAttach().setSampleWorkPart(work);
				t.getAttach().setIndex(
						c.getInt(c.getColumnIndex("Sequence")));
				t.getAttach().setFileName(path);
				t.getAttach()
				.setPhotoDate(
						c.getString(c
								.getColumnIndex("TakeTime")));
				// Latitude and Longitude are stored as text and parsed here, so the distance call
				// below receives numbers.
				t.getAttach().setLatitude(
						Double.parseDouble(c.getString(c.getColumnIndex("Latitude"))));
				t.getAttach().setLongitude(
						Double.parseDouble(c.getString(c.getColumnIndex("Longitude"))));
				t.getAttach().setGType(2);
				t.getAttach().setSaved(true);
				t.getAttach().setMaterialType(
						c.getString(c.getColumnIndex("MaterialType")));
				t.getAttach().setPosAddress(
						c.getString(c.getColumnIndex("PosAddress")));
				t.getAttach().setPosTime(
						c.getString(c.getColumnIndex("PosTime")));
				if (BaiduPoint != null && !"".equals(BaiduPoint)) {
					// The distance is rounded up to a whole number, e.g. 12.3 becomes 13.
					t.setDistance((int) Math.ceil(UtilTool.GetMinDistance(map,
							t.getAttach().getLongitude(), t.getAttach().getLatitude(),
							BaiduPoint).getDistance()));
					t.setState(str_state);
					
				} else {
					t.setState(str_state);
				}
				Thumbnails.GetDats().add(t);
				c.moveToNext();
			}
		}
		c.close();
		// Sent only after every row is appended and both cursors are closed, so the receiver can
		// read the complete list.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}

}
