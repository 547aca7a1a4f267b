/* Stand-in for the Baidu location SDK (not served): the options gps/Locator sets. Only the scan span
 * is used by the stand-in LocationClient (as the LocationManager update interval). */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean b) {
	}

	public void setOpenGps(boolean b) {
	}

	public void setLocationNotify(boolean b) {
	}

	public void setIsNeedLocationDescribe(boolean b) {
	}

	public void setIsNeedLocationPoiList(boolean b) {
	}

	public void SetIgnoreCacheException(boolean b) {
	}

	public void setEnableSimulateGps(boolean b) {
	}

	public void disableCache(boolean b) {
	}

	public void setOpenAutoNotifyMode() {
	}

	public void setIgnoreKillProcess(boolean b) {
	}
}
