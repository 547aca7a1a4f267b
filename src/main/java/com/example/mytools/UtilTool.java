/*
 * Static helpers used across screens: text trimming, date formatting and parsing, network state,
 * camera launch with a database-held photo name, thumbnail and QR bitmap creation, nearest-point
 * distance, and mappings for form ids, checkbox values and sample states. The photo helpers share
 * one IdGenerator row, which StartTakingPictures renews and GetFullFileName reads. Both
 * GetMinDistance overloads gather "lng,lat" strings and share one scan.
 */
package com.example.mytools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.classes.CalDistanceResult;
import com.example.database.DataBase;
import com.example.map.Laboratory;
import com.example.map.LaboratoryList;
import com.example.map.MapHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 工具类
 */
public class UtilTool {

	/** 超过maxLen的文字截断并加“...” */
	public static String getBrief(String s, int maxLen) {
		if (s == null) {
			return "";
		}
		// Example: getBrief("abcdef", 4) gives "abcd...", while text of exactly maxLen characters
		// is kept whole.
		return s.length() <= maxLen ? s : s.substring(0, maxLen) + "...";
	}

	/** 当前时间，格式yyyy-MM-dd HH:mm:ss */
	public static String getNowDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 路径或URL的最后一段（文件名含后缀） */
	public static String getFileNameWithSuffix(String path) {
		// Whichever separator comes last wins. With neither, lastIndexOf gives -1 and the whole
		// string is returned. For example, "a\b/c.jpg" gives "c.jpg".
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** 0：无网络，1：WIFI，2：移动网络 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WIFI counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 启动相机拍照，照片写入file */
	public static void StartTakingPictures(Activity activity, File file, int reqCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, reqCode);
	}

	/** 每次拍照使用新的照片编号，GetFullFileName在相机返回时得到同一文件 */
	public static void StartTakingPictures(Activity activity, DataBase db, int reqCode) {
		// The new id must be stored before GetFullFileName runs here and again when the camera
		// returns, so that both calls resolve to the same file.
		db.getWritableDatabase().execSQL("update IdGenerator set Id=? where Name='PhotoImageId'",
				new Object[] { UUID.randomUUID().toString() });
		StartTakingPictures(activity, new File(GetFullFileName(db)), reqCode);
	}

	/** 200x200缩略图；文件无法读取时为null */
	public static Bitmap generateThumbnail(Context context, String path) {
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 200, 200);
	}

	/** 二维码图片 */
	public static Bitmap generateBitmap(String text, int w, int h) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Pixels are row-major: (x,y) sits at y*w+x, so with w=200 the point (3,1)
					// lands at 203. Set bits become opaque black and the rest opaque white.
					pixels[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The photo file name: <external storage>/Photo/<IdGenerator 'PhotoImageId'>.jpg. The id is renewed before each
	 * shot by whoever starts the camera, so the same name is read again when the camera returns.
	 */
	public static String GetFullFileName(DataBase db) {
		Cursor c = db.getReadableDatabase().rawQuery("select Id from IdGenerator where Name=?",
				new String[] { "PhotoImageId" });
		String id = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		File dir = new File(Environment.getExternalStorageDirectory(), "Photo");
		// The folder is created before the name is returned so the camera has a directory to write
		// into.
		dir.mkdirs();
		return new File(dir, id + ".jpg").getAbsolutePath();
	}

	/**
	 * The least distance (metres) to the project points. points: "lng,lat" separated by ";" (BaiduPoint). isOk is false when
	 * no point could be read.
	 */
	public static CalDistanceResult GetMinDistance(MapHelper map, double lng, double lat, String points) {
		List<String> list = new ArrayList<String>();
		// Each ';' segment becomes one candidate, and minDistance skips malformed ones.
		for (String p : points.split(";")) {
			list.add(p);
		}
		return minDistance(lng, lat, list);
	}

	/** The distance (metres) to the nearest laboratory, from each Laboratory's Point ("lng,lat"). */
	public static CalDistanceResult GetMinDistance(MapHelper map, double lng, double lat, LaboratoryList labs) {
		List<String> list = new ArrayList<String>();
		for (Laboratory l : labs.GetDats()) {
			list.add(l.getPoint());
		}
		return minDistance(lng, lat, list);
	}

	/**
	 * Scans every "lng,lat" string and keeps the smallest distance in min. A string is skipped if
	 * it does not split into exactly two parts or a part does not parse. For example,
	 * "x;120.1,30.2" skips x and measures only the second point.
	 */
	private static CalDistanceResult minDistance(double lng, double lat, List<String> points) {
		double min = Double.MAX_VALUE;
		boolean ok = false;
		for (String p : points) {
			String[] xy = p.trim().split(",");
			if (xy.length != 2) {
				continue;
			}
			try {
				min = Math.min(min, distance(lng, lat, Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())));
				ok = true;
			} catch (NumberFormatException e) {
			}
		}
		// With no usable point the distance is reported as 0 with ok false, so callers must check
		// ok rather than the value.
		return new CalDistanceResult(ok ? min : 0, ok);
	}

	/** 两点间的球面距离(米) */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		// Haversine term on a sphere of radius 6378137 m. Two points 0.001 degrees of latitude
		// apart give about 111 m.
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}

	/** 1：sampleDate晚于serverNow；0：相同或无法比较；-1：早于 */
	public static int compareDate(String sampleDate, String serverNow) {
		Date a = parseDate(sampleDate), b = parseDate(serverNow);
		if (a == null || b == null) {
			return 0;
		}
		// signum reduces the comparison to exactly -1, 0 or 1.
		return Integer.signum(a.compareTo(b));
	}

	/** Sample dates come as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
	public static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		// Patterns are tried longest first, because SimpleDateFormat.parse ignores trailing text.
		// Tried first, "yyyy-MM-dd" would accept a full date-time string and silently drop the
		// time.
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/** 添加生产厂家: "1" 勾选, "0" 未勾选 */
	public static boolean IsCheckedSccj(String value) {
		// Any other value, null included, counts as unchecked.
		return "1".equals(value);
	}

	public static String getSccjIsChecked(boolean checked) {
		return checked ? "1" : "0";
	}

	/** types：建材系统类型的表单编号，以“,”分隔（服务器配置BuildMatSysType） */
	public static boolean ContainBuildMatType(String types, String formId) {
		if (types == null || formId == null) {
			return false;
		}
		// Entries are trimmed, so "A1, B2" matches formId "B2". formId itself is not trimmed.
		for (String t : types.split(",")) {
			if (t.trim().equals(formId)) {
				return true;
			}
		}
		return false;
	}

	/** 表单编号：“(”之前的部分 */
	public static String GetFormId(String formId) {
		int i = formId.indexOf("(");
		// For example, "F01(v2)" gives "F01". An id without '(' is returned whole.
		return i < 0 ? formId : formId.substring(0, i);
	}

	/**
	 * 服务器样品状态 -> 见证界面状态: "1"(待绑定监管码) -> "0" 只能绑定; "2"(拍照或见证) -> "2" 拍照和完成;
	 * 其它(待拍照) -> "1" 只能拍照
	 */
	public static String ConvertSampleState(String state) {
		// null and any unlisted state, such as "3", fall through to "1".
		if ("1".equals(state)) {
			return "0";
		}
		return "2".equals(state) ? "2" : "1";
	}
}
