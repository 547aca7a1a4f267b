package com.example.gps;

/**
 * One accepted fix in PositionManager's queue, with its distance (metres) to the project point.
 */
public class Position {
	private double Latitude, Longitude, Distance;
	private String Address;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double v) {
		Latitude = v;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double v) {
		Longitude = v;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double v) {
		Distance = v;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String v) {
		Address = v;
	}

	// PositionManager hands on the fix's time and provider; nothing reads them back.
	public void setTime(String v) {
	}

	public void setProvider(int v) {
	}
}
