package com.zenvolio.service.adapter.listeners;

import com.zenvolio.service.model.geo.PositioningData;

/**
 * This interface is used as a listener for GPS position updates. The methods will be implemented as desired.
 */
public interface PositioningListener {
    /**
     * Fired when positioning data is received from the GPS.
     * @param data latest position data
     */
    void positionUpdated(PositioningData data);

    /**
     * Fired when no more GPS position signal is available.
     */
    void positionLost();

    /**
     * Fired when the device location is unknown.
     */
    void positionUnknown();

}
