package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getTripEventManager()}: the api for trip related events.
 */
public interface TripEventManager {
}
