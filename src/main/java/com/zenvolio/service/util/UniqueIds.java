package com.zenvolio.service.util;

import java.util.UUID;

/**
 * Hands out identifiers that are unique across devices and restarts (messages, activity history,
 * linked traces, media requests).
 */
public class UniqueIds {

	private UniqueIds() {
	}

	public static String nextId() {
		return UUID.randomUUID().toString();
	}
}
