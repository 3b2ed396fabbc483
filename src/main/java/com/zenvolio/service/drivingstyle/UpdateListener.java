/*
 * Single no-argument callback, registered through DrivingStyleTracker.addListener.
 */
package com.zenvolio.service.drivingstyle;

public interface UpdateListener {
	void notifyUpdate();
}
