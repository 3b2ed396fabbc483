/*
 * Holds the tracking state for one fence that a position has fallen inside: when and where it was
 * entered or left, and whether the enter and leave alerts have fired. Times use -1 to mean unset.
 * GeofenceService creates one the first time a position matches a fence. It updates the object on
 * later positions and stores the whole map of them in persistence, so start can restore it.
 */
package com.zenvolio.service.geofence;

import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geofence.Geofence;

import java.io.Serializable;

public class ActiveFence implements Serializable {
	
	private static final long serialVersionUID = -5216947131928688251L;
	/**
	 * The fence definition this state belongs to. It is fixed at construction, so a redefined
	 * fence with the same id keeps using the stored object.
	 */
	private final Geofence fence;
	private long enterTime = -1;
	private long leaveTime = -1;
	private boolean enterFired;
	private boolean leaveFired;
	private Coordinate enterPosition;
	private Coordinate leavePosition;
	
	
	public ActiveFence(Geofence fence) {
		this.fence = fence;
	}

	public Geofence getFence() {
		return fence;
	}

	public long getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}

	public long getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}

	public boolean isEnterFired() {
		return enterFired;
	}

	public void setEnterFired(boolean enterFired) {
		this.enterFired = enterFired;
	}

	public boolean isLeaveFired() {
		return leaveFired;
	}

	public void setLeaveFired(boolean leaveFired) {
		this.leaveFired = leaveFired;
	}

	public Coordinate getEnterPosition() {
		return enterPosition;
	}

	public void setEnterPosition(Coordinate enterPosition) {
		this.enterPosition = enterPosition;
	}

	public Coordinate getLeavePosition() {
		return leavePosition;
	}

	public void setLeavePosition(Coordinate leavePosition) {
		this.leavePosition = leavePosition;
	}

}
