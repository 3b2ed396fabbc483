package com.obsatro.navapp;

/**
 * Routing criteria for a trip along a {@link Polyline}, created empty by {@link NavAppClient} and
 * filled through its attributes.
 */
public interface PolylineTripCriteria extends Info {
}
