package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getGuidanceManager()}: the api for notifications and guidance.
 */
public interface GuidanceManager {
}
