package com.example.intf;

import com.example.gps.Position;

/**
 * Told the nearest queued position after each accepted fix.
 */
public interface IRefreshPosition {
	void Refresh(Position p);
}
