package com.example.map;

/**
 * 地图帮助类: handed to UtilTool.GetMinDistance by the screens; no map view is used, so it holds
 * nothing.
 */
public class MapHelper {
	public MapHelper() {
	}
}
