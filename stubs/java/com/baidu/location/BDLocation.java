/* Stand-in for the Baidu location SDK (not served): one fix, made by the stand-in LocationClient
 * from an Android Location (loc type 61 = GPS; no reverse geocoding: empty address, no city or POIs). */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BDLocation {
	private final Location loc;

	public BDLocation(Location loc) {
		this.loc = loc;
	}

	public double getLatitude() {
		return loc.getLatitude();
	}

	public double getLongitude() {
		return loc.getLongitude();
	}

	public double getAltitude() {
		return loc.getAltitude();
	}

	public float getSpeed() {
		return loc.getSpeed();
	}

	public float getDirection() {
		return loc.getBearing();
	}

	public float getRadius() {
		return loc.getAccuracy();
	}

	public int getLocType() {
		return 61;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loc.getTime()));
	}

	public String getCity() {
		return null;
	}

	public String getAddrStr() {
		return "";
	}

	public String getLocationDescribe() {
		return null;
	}

	public List<Poi> getPoiList() {
		return null;
	}
}
