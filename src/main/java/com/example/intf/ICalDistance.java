package com.example.intf;

import com.example.gps.Position;

/**
 * Sets the distance of a new fix; returns false to drop the fix.
 */
public interface ICalDistance {
	boolean setDistance(Position p);
}
