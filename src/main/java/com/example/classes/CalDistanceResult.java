package com.example.classes;

/**
 * Result of UtilTool.GetMinDistance: the distance in metres, and whether any point was measured.
 */
public class CalDistanceResult {
	private double distance;
	private boolean ok;

	public CalDistanceResult(double distance, boolean ok) {
		this.distance = distance;
		this.ok = ok;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isOk() {
		return ok;
	}
}
