package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getStoredLocationManager()}: the api to manage stored locations.
 */
public interface StoredLocationManager {
}
