package com.obsatro.navapp;

/**
 * Data object created empty by {@link NavAppClient} and filled through its attributes.
 */
public interface Polyline extends Info {
}
