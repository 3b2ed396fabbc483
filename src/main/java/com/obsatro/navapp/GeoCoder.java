package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getGeoCoder()}: the api to manage geo codes.
 */
public interface GeoCoder {
}
