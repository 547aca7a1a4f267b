/*
 * Process-wide singleton over the ConfigInfo table of the app's DataBase, with rows keyed by fixed
 * ids. getConfig reads the address row and, only when it exists, the picture address row. save and
 * UserReader both go through the package-private read and write, and each write replaces the row
 * with that id.
 */
package com.example.mytools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.database.DataBase;

/**
 * 读写 ConfigInfo 表中的服务地址(Address)和图片服务地址(PicAddress)
 */
public class ConfigInfoReader {
	public static final String ADDRESS_ID = "0FE253B3-FD5C-4A1A-AC60-CEA46FE67270";
	public static final String PICADDRESS_ID = "B1A63452-671B-47F9-A250-4E103CE415E6";
	private static ConfigInfoReader instance;
	private DataBase db;

	private ConfigInfoReader(Context context) {
		db = DataBase.getInstance(context);
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the context from the first
	 * call is the one kept.
	 */
	public static synchronized ConfigInfoReader Instance(Context context) {
		if (instance == null) {
			instance = new ConfigInfoReader(context);
		}
		return instance;
	}

	/** 没有地址行时返回 null */
	public ConfigInfo getConfig() {
		String address = read(ADDRESS_ID);
		return address == null ? null : new ConfigInfo(address, read(PICADDRESS_ID));
	}

	public void save(String address, String picAddress) {
		write(ADDRESS_ID, "Address", address);
		write(PICADDRESS_ID, "PicAddress", picAddress);
	}

	String read(String id) {
		Cursor c = db.getReadableDatabase().rawQuery("select ConfigValue from ConfigInfo where id=?", new String[] { id });
		// Takes the value from the first matching row, or null when no row has this id.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	void write(String id, String name, String value) {
		SQLiteDatabase w = db.getWritableDatabase();
		// Deleting before inserting makes repeated saves replace the row for the id instead of
		// adding more rows for it.
		w.execSQL("delete from ConfigInfo where id=?", new Object[] { id });
		w.execSQL("insert into ConfigInfo(id,ConfigName,ConfigValue) values(?,?,?)", new Object[] { id, name, value });
	}
}
