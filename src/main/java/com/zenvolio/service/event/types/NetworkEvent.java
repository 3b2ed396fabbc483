/*
 * Captures a network status change as before-and-after pairs for connection state, roaming state
 * and connection type (the TYPE_ constants). The has...Changed methods compare each pair, so a
 * listener can tell which aspect changed. Several aspects may change at once, or none.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Event thrown when the network status changes:
 * 
 * - roaming: current roaming state
 * - connected: boolean indicating if the device is connected to a network 
 * - type: current connection type
 * - previousRoaming, previousConnected, previousType: the values before the change
 */
public class NetworkEvent implements Event {
	private static final long serialVersionUID = 7602963188879820381L;

	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE_MMS = 2;
	public static final int TYPE_MOBILE_SUPL = 3;
	public static final int TYPE_MOBILE_DUN = 4;
	public static final int TYPE_MOBILE_HIPRI = 5;
	public static final int TYPE_WIMAX = 6;

	private final boolean connected;
	private final boolean roaming;
	private final int type;
	private final boolean previousConnected;
	private final boolean previousRoaming;
	private final int previousType;

	/**
	 * The arguments interleave previous and current values per aspect (previousConnected,
	 * connected, previousRoaming, roaming, previousType, type), unlike the field order. Callers
	 * must pass each pair in this order.
	 */
	public NetworkEvent(boolean previousConnected, boolean connected, boolean previousRoaming, boolean roaming, int previousType, int type) {
		this.connected = connected;
		this.roaming = roaming;
		this.type = type;
		this.previousConnected = previousConnected;
		this.previousRoaming = previousRoaming;
		this.previousType = previousType;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public boolean isConnected() {
		return connected;
	}

	public int getType() {
		return type;
	}

	/**
	 * Example: previousConnected false and connected true return true, while two equal values
	 * return false.
	 */
	public boolean hasConnectionStateChanged() {
		return (previousConnected != this.connected);
	}

	public boolean hasRoamingStateChanged() {
		return (previousRoaming != this.roaming);
	}

	/**
	 * Compares the int type codes directly, so going from TYPE_MOBILE (0) to TYPE_WIFI (1) returns
	 * true.
	 */
	public boolean hasConnectionTypeChanged() {
		return (previousType != this.type);
	}

	/**
	 * Lists every field, previous values included, for logging.
	 */
	public String toString() {
		return "NetworkEvent [connected=" + connected + ", previousConnected=" + previousConnected + ", previousRoaming=" + previousRoaming + ", roaming=" + roaming + ", previousType = " + previousType
				+ ", type = " + type + "]";
	}
}
