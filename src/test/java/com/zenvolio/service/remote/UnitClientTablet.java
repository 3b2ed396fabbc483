package com.zenvolio.service.remote;

import android.app.Activity;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.ServerMessageEvent;
import vehicle.unit.VehicleUnit;

/**
 * The terminal as a configured tablet has it when it is the remote client of a vehicle unit
 * (remote.paramRemoteInterface=socket, in place before FWController.onCreate reads it; a test
 * names this class in {@code @Config(application = ...)}), and the stand-in of its vehicle unit.
 */
public class UnitClientTablet extends FWController {

    /** The vehicle unit that {@link #pairAndLogin()} paired with the terminal. */
    public static VehicleUnit unit;

    @Override
    public void onCreate() {
        getSharedPreferences("remote", MODE_PRIVATE).edit().putString("paramRemoteInterface", "socket").commit();
        super.onCreate();
    }

    /**
     * Starts the app, has the vehicle unit connect to the terminal's address
     * (remote.paramLocalDeviceAddress) until the terminal reports it connected, then logs the
     * driver in, the unit relaying the server's list requests (event 25, as a unit forwards the
     * server's messages); returns the screen shown after the login.
     */
    public static Activity pairAndLogin() throws Exception {
        Activity login = AppStart.launch(30000);
        FWController app = FWController.getInstance();
        unit = new VehicleUnit(app.getSharedPreferences("remote", MODE_PRIVATE)
                .getString("paramLocalDeviceAddress", null), "VU-4711").start();
        Driver.await(() -> app.getStateManager().isRemoteConnected(), 30000, "terminal paired with the vehicle unit");
        Driver.relay = request -> unit.send(new RemoteEvent(25, new ServerMessageEvent(2, request)));
        return Driver.login(login);
    }
}
