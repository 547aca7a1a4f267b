/*
 * Plain unit checks of the helpers behind the photo and witness jobs: date comparison across
 * formats, nearest-point distance, the witness distance and time warnings, and GPS fix freshness.
 * The last test runs a simulated LocationManager fix through a freshly reset Locator and a
 * PositionManager whose distance callback measures to one fixed point.
 */
package com.example.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.example.classes.CalDistanceResult;
import com.example.gps.GpsData;
import com.example.gps.JzQyWarnInfo;
import com.example.gps.Locator;
import com.example.gps.Position;
import com.example.gps.PositionManager;
import com.example.intf.ICalDistance;
import com.example.map.MapHelper;
import com.example.mytools.UtilTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Rules under the photo and witness jobs: dates, distances, limits, fixes. */
@RunWith(RobolectricTestRunner.class)
public class GeoRulesTest {

	/**
	 * Formats the local time millis ago, down to seconds; a negative argument gives a time in the
	 * future.
	 */
	static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	static Position at(double metres) {
		Position p = new Position();
		p.setDistance(metres);
		return p;
	}

	@Test
	public void datesCompareAcrossFormatsAndDistanceIsToTheNearestPoint() {
		// A date-only value compares after the last second of the previous day, minute precision
		// equals the same time with :00 seconds, and unparsable input compares as equal (0).
		assertEquals(1, UtilTool.compareDate("2024-05-02", "2024-05-01 23:59:59"));
		assertEquals(-1, UtilTool.compareDate("2024-05-01 08:00", "2024-05-01 09:00:00"));
		assertEquals(0, UtilTool.compareDate("2024-05-01 09:00:00", "2024-05-01 09:00"));
		assertEquals(0, UtilTool.compareDate("not a date", "2024-05-01"));

		// 0.01° of latitude is about 1113 m; the second point is the nearer one
		CalDistanceResult r = UtilTool.GetMinDistance(new MapHelper(), 116.404, 39.925, "116.404,39.905;116.404,39.915");
		assertTrue(r.isOk());
		assertEquals(1113, r.getDistance(), 1);
		// Points are given as lng,lat pairs split by semicolons; an empty list, or a pair missing
		// its latitude, is not ok.
		assertFalse(UtilTool.GetMinDistance(new MapHelper(), 116.404, 39.925, "").isOk());
		assertFalse(UtilTool.GetMinDistance(new MapHelper(), 116.404, 39.925, "116.404").isOk());
	}

	@Test
	public void witnessWarnsBeyondDistanceOrHoursAndRejectsAWitnessBeforeTheSample() {
		// 1500 m against a 1500 m limit and 23 h against 24 h do not warn, so both limits warn
		// only when exceeded.
		assertFalse(new JzQyWarnInfo(at(1500), ago(TimeUnit.HOURS.toMillis(23)), 1500, 24).getWarnPosition());
		assertTrue(new JzQyWarnInfo(at(1501), ago(0), 1500, 24).getWarnPosition());
		JzQyWarnInfo late = new JzQyWarnInfo(at(10), ago(TimeUnit.HOURS.toMillis(25)), 1500, 24);
		assertTrue(late.getWarnPosition());
		assertEquals(25, late.getTimeSpan().deltaF, 0.01);
		// deltaF is the age in hours: 25 for 25 h ago, negative for a time ahead, and 0 when the
		// time is empty.
		assertTrue(new JzQyWarnInfo(at(10), ago(-TimeUnit.HOURS.toMillis(2)), 1500, 24).getTimeSpan().deltaF < 0);
		assertEquals(0, new JzQyWarnInfo(at(10), "", 1500, 24).getTimeSpan().deltaF, 0.01);
	}

	@Test
	public void gpsDataCountsOnlyAFreshFixWithCoordinates() throws Exception {
		GpsData g = new GpsData();
		assertFalse(g.hasGPSData());
		g.setLatitude(39.9f);
		g.setLongitude(116.4f);
		g.setTime(ago(60 * 1000));
		assertTrue(g.hasGPSData());
		g.setTime(ago(3 * 60 * 1000));
		// Three minutes is too old where one minute is fresh, and zero coordinates do not count
		// even with a fresh time.
		assertFalse(g.hasGPSData());
		g.setTime(ago(0));
		g.setLatitude(0);
		g.setLongitude(0);
		assertFalse(g.hasGPSData());
		g.setLatitude(39.9f);
		// A slash-separated time is not parsed; the ParseException reaches the caller instead of a
		// false.
		g.setTime("2024/05/01");
		try {
			g.hasGPSData();
			throw new AssertionError("no ParseException");
		} catch (ParseException expected) {
		}
	}

	/** A GPS fix of the LocationManager reaches Locator and PositionManager with its distance set. */
	@Test
	public void locationManagerFixFeedsLocatorAndPositionManager() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Clears the singleton so that Locator is created again within this test's application.
		ReflectionHelpers.setStaticField(Locator.class, "mInstance", null);
		final Position[] nearest = new Position[1];
		PositionManager pm = new PositionManager(ctx, 5, new ICalDistance() {
			public boolean setDistance(Position p) {
				CalDistanceResult r = UtilTool.GetMinDistance(new MapHelper(), p.getLongitude(), p.getLatitude(), "116.404,39.915");
				p.setDistance(r.getDistance());
				return r.isOk();
			}
		});
		pm.start(1000, p -> nearest[0] = p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// With no fix within 100 ms, the manager holds no position and Locator has no data.
		assertTrue(pm.isEmpty());
		assertFalse(Locator.instance(ctx).getData().hasGPSData());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.925);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		GpsData g = Locator.instance(ctx).getData();
		assertTrue(g.hasGPSData());
		assertEquals(1, g.getProvider());
		assertEquals(39.925, g.getLatitude(), 1e-4);
		// The fix at latitude 39.925 lies 0.01° from the single point in the callback, about 1113
		// m.
		assertEquals(1113, nearest[0].getDistance(), 1);
		pm.destroy();
	}
}
