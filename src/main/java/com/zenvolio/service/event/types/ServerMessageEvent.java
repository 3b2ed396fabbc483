/*
 * Event carrying an integer message type, a string payload and an optional device id. The TYPE
 * constants list the type codes declared here; 0x04 and 0x06 to 0x08 have no constant, and the
 * constructor accepts any int.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class ServerMessageEvent implements Event {

	public static final int TYPE_MESSAGING = 0x00;
	public static final int TYPE_TASK = 0x01;
	public static final int TYPE_CONFIGURATION_LIST_UPDATE = 0x02;
	public static final int TYPE_CONFIGURATION_LIST_DATA = 0x03;
	public static final int TYPE_NAVIGATION_REQUEST = 0x05;
    public static final int TYPE_ATTACHMENT = 0x09;
    public static final int TYPE_REMOTE_COMMAND = 0x0a;

	private static final long serialVersionUID = 8323473234060377305L;

	private final String deviceId;
	private final int type;
	private final String content;

	/**
	 * CTOR
	 *
	 * @param type
	 * @param content
	 */
	public ServerMessageEvent(int type, String content) {
	    // Delegates with a null device id, so getDeviceId returns null for events built through
	    // this form.
	    this(null, type, content);
	}

	/**
	 * CTOR
	 *
	 * @param deviceId
	 * @param type
	 * @param content
	 */
	public ServerMessageEvent(String deviceId, int type, String content) {
		// All three values are stored exactly as passed; content is not parsed or checked against
		// type here.
		this.deviceId = deviceId;
		this.type = type;
		this.content = content;
	}

    public String getDeviceId() { return deviceId; }
	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
