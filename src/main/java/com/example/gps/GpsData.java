/*
 * Holds the latest location fix: coordinates, accuracy, bearing, speed, altitude, time, address
 * and provider, plus a backup fix and its date. hasGPSData decides whether the fix is still
 * usable. saveSharedPreferences stores the fix in the private "GpsData" preferences; it needs the
 * Context constructor and does nothing without it. Altitude is narrowed to float when stored.
 */
package com.example.gps;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The latest fix written by Locator. Time is the receipt time, "yyyy-MM-dd HH:mm:ss".
 */
public class GpsData {
	/** A fix older than this no longer counts as position data. */
	private static final long MAX_AGE = 2 * 60 * 1000;
	/**
	 * Null when the object is built with the no-argument constructor.
	 */
	private Context context;
	private float Latitude, Longitude, Accuracy, Direction, Speed;
	private double Altitude;
	private String Time, Address, BakDate;
	private int Provider;// 1 GPS, 2 网络
	private GpsData BakGpsData;

	public GpsData() {
	}

	public GpsData(Context context) {
		this.context = context;
	}

	/**
	 * 是否有可用的定位数据: 坐标不为0且定位时间在两分钟内
	 */
	public boolean hasGPSData() throws ParseException {
		// A null or empty time, or both coordinates exactly 0, counts as no fix, and no parsing
		// happens.
		if (Time == null || "".equals(Time) || (Latitude == 0 && Longitude == 0)) {
			return false;
		}
		// Throws ParseException if Time is not in yyyy-MM-dd HH:mm:ss form; parsing uses the
		// device's default time zone.
		Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Time);
		// Example: a fix stamped 10:00:00 and read at 10:02:00 is 120000 ms old and still counts;
		// one second later it does not. A future time gives a negative age and passes.
		return System.currentTimeMillis() - t.getTime() <= MAX_AGE;
	}

	public void saveSharedPreferences() {
		if (context == null) {
			return;
		}
		SharedPreferences.Editor e = context.getSharedPreferences("GpsData", Context.MODE_PRIVATE).edit();
		e.putFloat("Latitude", Latitude).putFloat("Longitude", Longitude).putFloat("Accuracy", Accuracy);
		e.putFloat("Direction", Direction).putFloat("Speed", Speed).putFloat("Altitude", (float) Altitude);
		e.putString("Time", Time).putString("Address", Address).putInt("Provider", Provider);
		// apply commits the edit in the background and returns at once.
		e.apply();
	}

	public float getLatitude() {
		return Latitude;
	}

	public void setLatitude(float v) {
		Latitude = v;
	}

	public float getLongitude() {
		return Longitude;
	}

	public void setLongitude(float v) {
		Longitude = v;
	}

	public float getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(float v) {
		Accuracy = v;
	}

	public float getDirection() {
		return Direction;
	}

	public void setDirection(float v) {
		Direction = v;
	}

	public float getSpeed() {
		return Speed;
	}

	public void setSpeed(float v) {
		Speed = v;
	}

	public double getAltitude() {
		return Altitude;
	}

	public void setAltitude(double v) {
		Altitude = v;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String v) {
		Time = v;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String v) {
		Address = v;
	}

	public String getBakDate() {
		return BakDate;
	}

	public void setBakDate(String v) {
		BakDate = v;
	}

	public int getProvider() {
		return Provider;
	}

	public void setProvider(int v) {
		Provider = v;
	}

	public GpsData getBakGpsData() {
		return BakGpsData;
	}

	public void setBakGpsData(GpsData v) {
		BakGpsData = v;
	}
}
