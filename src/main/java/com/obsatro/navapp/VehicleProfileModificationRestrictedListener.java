package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

/**
 * Listener for {@link Utils#setVehicleProfileModificationRestricted} and
 * {@link Utils#isVehicleProfileModificationRestricted}.
 */
public interface VehicleProfileModificationRestrictedListener extends Callback {
}
