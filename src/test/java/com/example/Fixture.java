package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.ResponseCode;
import com.example.classes.UserInfo;
import com.example.database.DataBase;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.proxy.ProxyService;

import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Server;

/** Shared test setup and steps: the stand-in server, a logged-in user, waiting on the main looper, GPS fix, camera. */
public class Fixture {
	private static Server server;
	private static Context app;

	/** The stand-in server, started once per JVM on a free port. */
	public static synchronized Server server() {
		if (server == null) {
			try {
				server = Server.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Stores the server as the Address/PicAddress rows of ConfigInfo and in AppData, as the settings screen does. */
	public static void useServer(Context context) {
		resetSingletons();
		if (context.getApplicationContext() != app) {
			// Each test (a new Application under Robolectric) starts from the seed data.
			app = context.getApplicationContext();
			try {
				server().data.reset();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		String address = server().address();
		ConfigInfoReader.Instance(context).save(address, address);
		AppData ad = (AppData) context.getApplicationContext();
		ad.setAddress(address);
		ad.setPictrueAddress(address);
	}

	/** Logs in like LoginActivity: AppData's login user and token, UserReader, and the form metadata in SQLite. */
	public static UserInfo login(Context context, String loginId, String password) throws Exception {
		useServer(context);
		AppData ad = (AppData) context.getApplicationContext();
		String user = URLEncoder.encode(loginId, "UTF-8");
		String pswd = URLEncoder.encode(Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("MD5").digest(("P%y2K&ja" + password).getBytes("UTF-8"))), "UTF-8");
		ResponseCode rc = MyFunction.Login(new ProxyService().Login(ad.getAddress(), user, pswd).getStream());
		if (!rc.getSuccess()) {
			throw new AssertionError(rc.getError());
		}
		String[] info = rc.getCode().split("\\|");
		UserReader.Instance(context).save(user, pswd, info[0]);
		Object[] rst = MyFunction.readXmlWhenUpdateDB(new ProxyService().GetFormMetadatas(ad.getAddress(), info[0], info[2]).getStream());
		SQLiteDatabase db = DataBase.getInstance(context).getWritableDatabase();
		for (String t : new String[] { "FormInfo", "ElementInfo", "OptionInfo" }) {
			db.execSQL("delete from " + t);
		}
		db.execSQL("delete from ConfigInfo where id='2a708796-4bda-4ad3-8b33-ba31fc64b729'");
		for (FormInfo f : (List<FormInfo>) rst[1]) {
			db.execSQL("insert into FormInfo(Guid,FormId,Title,Ver,XmlNodeName,AppId) values(?,?,?,?,?,?)",
					new Object[] { f.getGuid(), f.getFormId(), f.getTitle(), f.getVer(), f.getXmlNodeName(), f.getAppId() });
		}
		for (ElementInfo e : (List<ElementInfo>) rst[2]) {
			db.execSQL("insert into ElementInfo(Guid,ElementId,Title,XmlNodeName,Type,Description,Splitchar,FormGuid,OrderId) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { e.getGuid(), e.getElementId(), e.getTitle(), e.getXmlNodeName(), e.getType(), e.getDescription(),
							e.getSplitchar(), e.getFormGuid(), e.getOrderId() });
		}
		for (OptionInfo o : (List<OptionInfo>) rst[3]) {
			db.execSQL("insert into OptionInfo(Guid,OptionName,OrderId,ElementGuid,ForeignKey) values(?,?,?,?,?)",
					new Object[] { o.getGuid(), o.getName(), o.getOrderId(), o.getElementGuid(), o.getForeignKey() });
		}
		db.execSQL("insert into ConfigInfo(id,ConfigName,ConfigValue) values('2a708796-4bda-4ad3-8b33-ba31fc64b729','Version',?)",
				new Object[] { info[2] });
		ad.setVersion(info[2]);
		UserInfo u = new UserInfo();
		u.setSuccess(true);
		u.setCode(info[0]);
		u.setUserName(info[1]);
		u.setLoginId(loginId);
		ad.setLoginUser(u);
		return u;
	}

	/** The app keeps its database and readers in statics; each test gets fresh ones for its own context. */
	public static void resetSingletons() {
		for (Class<?> c : new Class<?>[] { DataBase.class, ConfigInfoReader.class, UserReader.class, com.example.gps.Locator.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					try {
						f.setAccessible(true);
						if (f.get(null) instanceof DataBase) {
							((DataBase) f.get(null)).close();
						}
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (worker threads and AsyncTasks answer through it). */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The device's GPS fix, as Android's location service reports it as the last known location. */
	public static Location placeDevice(Context context, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	/** Writes a small JPEG to file, a different picture each time. */
	public static File jpeg(File file) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, (int) System.nanoTime());
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** The camera app the activity just started writes a JPEG to the file the app named and returns OK. */
	public static File camera(Activity a) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File file = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return file;
	}

	/** Puts a recorder in place as the process's crash handler, as the system's is before a screen opens. */
	public static List<Throwable> crashes() {
		List<Throwable> seen = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		return seen;
	}

	/** An uncaught exception after the screen opened still reaches the handler it found. */
	public static void assertCrashHandedOn(List<Throwable> seen) {
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, seen.size());
		assertSame(crash, seen.get(0));
	}
}
