package com.example.map;

/**
 * The map helper: handed to UtilTool.GetMinDistance by the screens; no map view is used, so it holds
 * nothing.
 */
public class MapHelper {
	public MapHelper() {
	}
}
