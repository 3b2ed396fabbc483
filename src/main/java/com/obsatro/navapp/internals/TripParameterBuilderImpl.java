package com.obsatro.navapp.internals;

import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripCriteria;
import com.obsatro.navapp.TripParameterBuilder;
import com.obsatro.navapp.TripParameters;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Collects the parts of a trip and builds them into a {@link TripParameters} data object, under the
 * names of its getters.
 */
class TripParameterBuilderImpl implements TripParameterBuilder {

    private TripCriteria mCriteria;

    private Routeable mDestination;

    private List<Routeable> mWaypoints;

    private boolean mUseRouteProposals;

    @Override
    public TripParameterBuilder setCriteria(TripCriteria criteria) {
        mCriteria = criteria;
        return this;
    }

    @Override
    public TripParameterBuilder setDestination(Routeable destination) {
        mDestination = destination;
        return this;
    }

    @Override
    public TripParameterBuilder setWaypoints(List<Routeable> waypoints) {
        mWaypoints = waypoints;
        return this;
    }

    @Override
    public TripParameterBuilder useRouteProposals(boolean doUseRouteProposals) {
        mUseRouteProposals = doUseRouteProposals;
        return this;
    }

    @Override
    public TripParameters build() {
        final TripParameters tripParameters = NavAppClientUtils.makeTripParameters();
        final DataObjectInvocationHandler handler =
                (DataObjectInvocationHandler) Proxy.getInvocationHandler(tripParameters);
        handler.setter("getCriteria", mCriteria);
        handler.setter("getDestination", mDestination);
        handler.setter("getWayPoints", mWaypoints);
        handler.setter("getUseRouteProposals", mUseRouteProposals);
        return tripParameters;
    }
}
