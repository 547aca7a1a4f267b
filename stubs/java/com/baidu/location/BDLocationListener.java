/* Stand-in for the Baidu location SDK (not served): the listener gps/Locator implements, with both
 * methods it overrides. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
