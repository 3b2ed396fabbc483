package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getViewHostStateManager()}: the api for ViewHost features.
 */
public interface ViewHostStateManager {
}
