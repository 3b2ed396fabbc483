/*
 * Supplies position fixes as PositioningData or a Coordinate, keeps registered positioning
 * listeners, and reports enabled, available, tracking and active states separately.
 */
package com.zenvolio.service.adapter;

import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;

import java.util.Map;

public interface PositionProvider {
    PositioningData getLastPosition();

    /**
     * Options arrive as an untyped map.
     */
    void setOptions(Map map);

    void addListener(PositioningListener listener);

    void removeListener(PositioningListener listener);

    PositioningData getPositioningData();

    Coordinate getCoordinate();

    boolean isEnabled();

    boolean isAvailable();

    boolean isTracking();

    boolean isActive();

    int getPriority();

    void stop();
}
