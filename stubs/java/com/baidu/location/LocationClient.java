/* Stand-in for the Baidu location SDK (not served). Forwards fixes of Android's LocationManager
 * (GPS provider, updates on the main looper) to the registered listeners as BDLocations;
 * requestLocation delivers the provider's last known fix at once. Under Robolectric a test sets
 * the location with ShadowLocationManager (simulateLocation / setLastKnownLocation). */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener forward = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, forward,
				Looper.getMainLooper());
		started = true;
	}

	public void stop() {
		manager.removeUpdates(forward);
		started = false;
	}

	/** Returns 0 when a fix was delivered, 1 when there is none yet. */
	public int requestLocation() {
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			return 1;
		}
		deliver(last);
		return 0;
	}

	private void deliver(Location location) {
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(new BDLocation(location));
		}
	}
}
