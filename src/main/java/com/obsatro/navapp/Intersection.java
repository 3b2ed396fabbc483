package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * An intersection ahead on the route.
 */
public interface Intersection extends Data {

    String getId();

    int getDistanceInMeter();

    int getAdminRoadClass();
}
