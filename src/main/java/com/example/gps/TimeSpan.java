package com.example.gps;

/**
 * Time between two moments; deltaF is in hours (negative when the end is before the start).
 */
public class TimeSpan {
	public double deltaF;

	public TimeSpan(long fromMillis, long toMillis) {
		deltaF = (toMillis - fromMillis) / 3600000.0;
	}
}
