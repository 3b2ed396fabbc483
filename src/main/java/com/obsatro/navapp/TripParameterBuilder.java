package com.obsatro.navapp;

import java.util.List;

/**
 * TripParameterBuilder is used for building a {@link TripParameters} object which will be used by the 
 * {@link TripManager#createTrip(TripParameters, com.obsatro.navapp.TripManager.Listener)} method.
 */
public interface TripParameterBuilder {

    /**
     * Sets the routing criteria
     *
     * @param criteria used for routing the trip
     * @return instance to allow for a fluent interface
     */
    public TripParameterBuilder setCriteria(TripCriteria criteria);

    /**
     * Sets the destination
     *
     * @param destination the point towards which the route is planned
     * @return instance to allow for a fluent interface
     */
    public TripParameterBuilder setDestination(Routeable destination);

    /**
     * Optionally sets the list of waypoints for trip creation
     *
     * @param waypoints the routeables which shall be passed on the route
     * @return instance to allow for a fluent interface
     */
    public TripParameterBuilder setWaypoints(List<Routeable> waypoints);

    /**
     * Builds the actual trip parameter object
     *
     * @return the trip parameter object
     */
    public TripParameters build();

    /**
     * Determines whether route proposals will be used or not.
     *
     * @param doUseRouteProposals boolean value which determines whether route proposals will be used
     * @return instance to allow for a fluent interface
     */
    public TripParameterBuilder useRouteProposals(boolean doUseRouteProposals);
}
