package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

import java.util.List;

/**
 * TripParameters contains the information of the different trips that can be created through the TripManager.
 */
public interface TripParameters extends Data {

    /**
     * Intermediate stops from TripParameterBuilder.setWaypoints. Setting them is optional.
     */
    public List<Routeable> getWayPoints();

    /**
     * The point the route is planned towards, from setDestination.
     */
    public Routeable getDestination();

    /**
     * @return criteria for route calculation, {@link TripCriteria}
     */
    public TripCriteria getCriteria();

    /**
     * Indicator to use proposals (if available) for route calculation.
     *
     * @return true if the use is enabled.
     */
    public boolean getUseRouteProposals();
}
