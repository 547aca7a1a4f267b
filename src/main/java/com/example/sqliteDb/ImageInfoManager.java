/*
 * Static helpers that run parameterised SQL against the app's DataBase. They insert and delete
 * ImageInfo rows and update IsSend, keep an ImageInfoOwner link from a photo Guid to an owner
 * Guid, and stream a select that builds one ImageInfo per row and hands it to a callback. The
 * write methods return true whenever execSQL does not throw, so the result does not say whether
 * any row matched. The photo row and its owner link are separate statements with no shared
 * transaction; PictureActivity calls insert then insertImageInfoOwner, and delete then
 * deleteImageInfoOwner.
 */
package com.example.sqliteDb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

/**
 * 本地照片表 ImageInfo 与 ImageInfoOwner(照片 - 所属数据) 的读写.
 */
public class ImageInfoManager {

	/** Told each selected row; returning false stops the select, which then returns false. */
	public interface IHandle {
		boolean doWork(ImageInfo info);
	}

	/** MaterialGuiD takes the DataGuid too: it is the sample or task the photo belongs to. */
	public static boolean insert(DataBase db, ImageInfo i) {
		// Seventeen columns against sixteen placeholders, because IsChecked is the literal 0.
		// Latitude and Longitude are bound as their String.valueOf text, e.g. 31.2 is bound as
		// "31.2"; Flag, Distance and Thumbnail are not stored.
		db.getWritableDatabase().execSQL(
				"insert into ImageInfo (Guid,TakePerson,MaterialType,MaterialGuiD,Work,ImagePath,Latitude,Longitude,TakeTime,"
						+ "Sequence,IsSend,Md5,IsChecked,DataGuid,Type,PosAddress,PosTime) values (?,?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?)",
				new Object[] { i.getGuid(), i.getTakePerson(), i.getMaterialType(), i.getDataGuid(), i.getWork(),
						i.getImagePath(), String.valueOf(i.getLatitude()), String.valueOf(i.getLongitude()),
						i.getTakeTime(), i.getSequence(), i.getIsSend(), i.getMd5(), i.getDataGuid(), i.getType(),
						i.getPosAddress(), i.getPosTime() });
		return true;
	}

	public static boolean delete(DataBase db, String guid) {
		// Removes only the photo row; the owner link needs deleteImageInfoOwner.
		db.getWritableDatabase().execSQL("delete from ImageInfo where Guid=?", new Object[] { guid });
		return true;
	}

	public static boolean updateIsSend(DataBase db, String guid, int isSend) {
		// A Guid with no row changes nothing and still returns true.
		db.getWritableDatabase().execSQL("update ImageInfo set IsSend=? where Guid=?", new Object[] { isSend, guid });
		return true;
	}

	/**
	 * No check for an existing link, so a second call adds a second row for the same photo.
	 */
	public static boolean insertImageInfoOwner(DataBase db, String imageGuid, String ownerGuid) {
		db.getWritableDatabase().execSQL("insert into ImageInfoOwner (ImageInfoGuid,OwnerGuid) values (?,?)",
				new Object[] { imageGuid, ownerGuid });
		return true;
	}

	public static boolean deleteImageInfoOwner(DataBase db, String imageGuid) {
		db.getWritableDatabase().execSQL("delete from ImageInfoOwner where ImageInfoGuid=?", new Object[] { imageGuid });
		return true;
	}

	public static String selectOwnerGuid(DataBase db, String imageGuid) {
		Cursor c = db.getReadableDatabase().rawQuery("select OwnerGuid from ImageInfoOwner where ImageInfoGuid=?",
				new String[] { imageGuid });
		// Null when the photo has no link row; with several rows, the first one the query returns
		// wins.
		String r = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return r;
	}

	public static boolean select(DataBase db, String dataGuid, String materialType, IHandle h) {
		return select(db, "", dataGuid, materialType, h);
	}

	/** filter 1: only the photos not yet sent. */
	public static boolean select(DataBase db, String dataGuid, String materialType, int filter, IHandle h) {
		// ifnull counts a NULL IsSend as unsent; any filter value other than 1 lists every photo.
		return select(db, filter == 1 ? " and ifnull(IsSend,0)=0" : "", dataGuid, materialType, h);
	}

	/**
	 * where is pasted into the SQL text, so it is either empty or a fixed fragment starting with "
	 * and "; the data Guid and material type are bound as arguments.
	 */
	private static boolean select(DataBase db, String where, String dataGuid, String materialType, IHandle h) {
		SQLiteDatabase dbr = db.getReadableDatabase();
		// Rows come in Sequence order, with ties broken by the TakeTime text.
		Cursor c = dbr.rawQuery("select * from ImageInfo where DataGuid=? and MaterialType=?" + where
				+ " order by Sequence,TakeTime", new String[] { dataGuid, materialType });
		// The finally block closes the cursor both at the end of the rows and when the callback
		// stops the loop early.
		try {
			while (c.moveToNext()) {
				ImageInfo i = new ImageInfo();
				i.setGuid(c.getString(c.getColumnIndex("Guid")));
				i.setDataGuid(c.getString(c.getColumnIndex("DataGuid")));
				i.setImagePath(c.getString(c.getColumnIndex("ImagePath")));
				i.setMaterialType(c.getString(c.getColumnIndex("MaterialType")));
				i.setPosAddress(c.getString(c.getColumnIndex("PosAddress")));
				i.setPosTime(c.getString(c.getColumnIndex("PosTime")));
				i.setTakeTime(c.getString(c.getColumnIndex("TakeTime")));
				i.setTakePerson(c.getString(c.getColumnIndex("TakePerson")));
				i.setMd5(c.getString(c.getColumnIndex("Md5")));
				i.setWork(c.getString(c.getColumnIndex("Work")));
				i.setLatitude(c.getDouble(c.getColumnIndex("Latitude")));
				i.setLongitude(c.getDouble(c.getColumnIndex("Longitude")));
				i.setType(c.getInt(c.getColumnIndex("Type")));
				i.setIsSend(c.getInt(c.getColumnIndex("IsSend")));
				i.setSequence(c.getInt(c.getColumnIndex("Sequence")));
				// A false from the callback ends the walk at once, so later rows are never built.
				if (!h.doWork(i)) {
					return false;
				}
			}
		} finally {
			c.close();
		}
		return true;
	}
}
