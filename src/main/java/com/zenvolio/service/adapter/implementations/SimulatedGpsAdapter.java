/*
 * Serves positions built from public preset fields, which buildPositioningData packs into a
 * PositioningData on demand. A SocketReceiver on port 7771 delivers text lines. A 'speed:<n>' line
 * updates the speed, pushes it to the VehicleDataAdapter under the gps source, and posts a
 * movement event when moving starts or stops. A ManagedTimer with a 1000 ms interval rebuilds the
 * position, hands it to the registered PositioningListeners and sends the speed again.
 */
package com.zenvolio.service.adapter.implementations;

import com.zenvolio.service.adapter.PositionProvider;
import com.zenvolio.service.adapter.Versioned;
import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.adapter.simulation.socket.LineListener;
import com.zenvolio.service.adapter.simulation.socket.SocketReceiver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Simulates GPS data by getting data from socket reader (eg testboard).
 */
public class SimulatedGpsAdapter
        implements PositionProvider,
        Versioned,
        LineListener,
        TimerListener {
    public int latitude = 531467;
    public int longitude = 5093587;
    public int satelliteCount = 4;
    public float hdop = 0.9f;
    public float altitude = 0.0f;
    public boolean valid = true;
    public int heading = 271;
    public int speed = 0;
    public long timestamp = 0;
    /**
     * When false, getCoordinate and getPositioningData return null, while getLastPosition still
     * builds data.
     */
    public boolean positionAvailable = true;
    /**
     * When false, getLastPosition and the timer hand out an empty PositioningData, and getAccuracy
     * reports 50000.
     */
    public boolean enabled = true;
    private PositioningData lastPositioningData;
    private List<PositioningListener> listeners;
    private EventService eventDispatcher;
    private VehicleDataAdapter dataAdapter;
    private SocketReceiver socketServer;
    private ManagedTimer timer;

    public SimulatedGpsAdapter(VehicleDataAdapter dataAdapter, EventService eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        this.dataAdapter = dataAdapter;
        socketServer = new SocketReceiver(7771, this);
        timer = new ManagedTimer(this, "SIMGPS_UPDATE", 1000L, true);
        timer.start();
    }

    @Override
    public Coordinate getCoordinate() {
        if (positionAvailable) return new Coordinate(longitude, latitude);
        return null;
    }

    @Override
    public PositioningData getPositioningData() {
        // Returns the last snapshot built, which stays null until getLastPosition or the first
        // timer tick has run buildPositioningData.
        if (positionAvailable) return lastPositioningData;
        return null;
    }

    @Override
    public PositioningData getLastPosition() {
        if (enabled) return buildPositioningData();
        return new PositioningData();
    }

    /**
     * Reports 200 while enabled and moving, 0 while enabled and stationary, and 50000 when
     * disabled.
     */
    public int getAccuracy() {
        if (enabled) {
            if (isMoving()) return 200;
            else return 0;
        } else {
            return 50000;
        }
    }

    public boolean isMoving() {
        return speed != 0;
    }

    public int getSpeed() {
        return speed;
    }

    private PositioningData buildPositioningData() {
        if (enabled) {
            // Each call replaces lastPositioningData, so getPositioningData returns this same
            // object afterwards.
            lastPositioningData = new PositioningData(new Coordinate(longitude, latitude), // lon,lat
                    satelliteCount, // # satellites
                    hdop, // hdop
                    altitude, valid, heading, // heading angle
                    speed, timestamp);
            return lastPositioningData;
        }
        return new PositioningData();
    }

    // <'Callbacks from SocketReceiver'>

    @Override
    public void lineReceived(String line) {
        System.out.println("TestboardService.socketMessageReceived() : '" + line + "'");
        String key = null;
        String val = null;

        // A line is split on ':'. For 'speed:30' the key is 'speed' and the value is 30, and any
        // other key is ignored. A line with no tokens makes nextToken throw, and a non-numeric
        // value makes parseInt throw.
        StringTokenizer st = new StringTokenizer(line, ":");
        key = st.nextToken();
        if (key.equals("speed")) {
            val = st.nextToken();
            int speed = Integer.parseInt(val);
            // Compared before this.speed is overwritten, so isMoving still reflects the old speed.
            // Going from 0 to 30 fires moving true, 30 to 50 fires nothing, and 50 to 0 fires
            // moving false.
            if (isMoving() != (speed != 0)) {
                fireMovementEvent(speed != 0);
            }
            this.speed = speed;
            // VehicleDataAdapter keeps this value only when its speed source is mapped to gps.
            dataAdapter.updateSpeed(VehicleDataAdapter.SOURCE_GPS, speed);
        }
    }

    /**
     * Called when adapter decides on a new movement change.
     */
    private void fireMovementEvent(boolean moving) {
        System.out.println("SimGps.fireMovementEvent() moving = " + moving);
        // This update likewise takes effect only if movement is mapped to the gps source in
        // VehicleDataAdapter.
        dataAdapter.updateMovement(VehicleDataAdapter.SOURCE_GPS, moving);
        eventDispatcher.postEvent(6, new MovementEvent((short) 1, moving));
    }

    @Override
    public void addListener(PositioningListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PositioningListener>();
        }
        // Removing first keeps a listener from being registered twice.
        removeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeListener(PositioningListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    private void fireStarted() {
        if (listeners == null) return;
        for (PositioningListener pl : listeners) {
            pl.positionUnknown();
        }
    }

    private void fireStopped() {
        if (listeners == null) return;
        for (PositioningListener pl : listeners) {
            pl.positionLost();
        }
    }

    private void firePositionUpdate(PositioningData data) {
        if (listeners == null) return;
        for (PositioningListener pl : listeners) {
            pl.positionUpdated(data);
        }
    }

    @Override
    public void setOptions(Map conf) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isTracking() {
        return true;
    }

    @Override
    public void stop() {

    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void timerUpdate(ManagedTimer source) {
        // Ticks from any timer other than the one created in the constructor are ignored.
        if (source == timer) {
            // Each tick rebuilds the snapshot from the current fields and sends the speed again,
            // so listeners keep getting the speed even when no socket line arrives.
            firePositionUpdate(buildPositioningData());
            dataAdapter.updateSpeed(VehicleDataAdapter.SOURCE_GPS, speed);

        }

    }
}
