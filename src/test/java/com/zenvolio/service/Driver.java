package com.zenvolio.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.authentication.views.Login;
import com.zenvolio.service.service.views.ServiceItem;
import fleet.server.FleetServer;
import org.robolectric.Robolectric;

/**
 * A driver's login through the app's own path, for the tests of every area: the fleet server's
 * stand-in ({@link AppStart#server}) syncs the USERS and USER_CREDENTIALS lists to the device
 * (synchronisation request: a type 3 frame, which the app maps to its server message type 2; the device
 * fetches the list from paramConfigListUpdateURL and posts it as event 27),
 * then the driver types the user name and password on the Login screen and presses login.
 */
public final class Driver {

    /** The driver that {@link #login(Activity)} logs in. */
    public static final String USER_ID = "D1001";
    public static final String USERNAME = "jansen";
    public static final String PASSWORD = "truck-42";

    /** Where the default settings have the device fetch lists (provisioning.paramConfigListUpdateURL). */
    static final String LIST_PATH = "/lists";

    private static int syncId;

    /**
     * Who hands the server's synchronisation requests to a device that has no server link of its
     * own (a remote client: its vehicle unit relays them); null: the server sends them itself.
     */
    public static java.util.function.Consumer<String> relay;

    private Driver() {
    }

    /** Logs in the default driver ({@link #USER_ID}, {@link #USERNAME}, {@link #PASSWORD}). */
    public static Activity login(Activity loginScreen) throws Exception {
        return login(loginScreen, USER_ID, USERNAME, PASSWORD);
    }

    /**
     * Has the server sync a driver (user id, user name, password) into the USERS and
     * USER_CREDENTIALS lists, types user name and password on the Login screen that
     * {@link AppStart#launch(long)} returned, presses login and follows the started activities;
     * returns the screen shown after the login (the service switcher or the service that
     * authentication.paramLoginSwitchApplication names).
     */
    public static Activity login(Activity loginScreen, String userId, String username, String password)
            throws Exception {
        syncUser(userId, username, password);
        typeAndPressLogin(loginScreen, username, password);
        Activity shown = follow(loginScreen, 15000);
        if (shown == loginScreen || shown instanceof Login) {
            throw new AssertionError("login of " + username + " showed no screen after Login");
        }
        return shown;
    }

    /**
     * Has the server sync the lists USERS and USER_CREDENTIALS, holding this one driver, to the
     * device; returns once the app knows the credentials.
     */
    public static void syncUser(String userId, String username, String password) throws Exception {
        syncList("USERS", "{\"user-data\":[{\"user\":\"" + userId + "\",\"firstname\":\"Jan\",\"lastname\":\""
                + username + "\",\"language\":\"en\"}]}");
        syncList("USER_CREDENTIALS", "{\"user-credential\":[{\"user\":\"" + userId + "\",\"username\":\""
                + username + "\",\"password\":\"" + password + "\"}]}");
        AuthenticationService auth = FWController.getInstance().getAuthenticationService();
        await(() -> userId.equals(auth.findUserIdByCredentials(username, password)), 15000,
                "credentials of " + username + " synced");
    }

    /**
     * The server replaces a list on the device: it answers the list's content (as "updates" of a
     * replace) at the list URL, sends the synchronisation request (type 3 frame) and waits until the
     * device has fetched it.
     */
    public static void syncList(String code, String updates) throws Exception {
        FleetServer server = AppStart.server;
        int id = ++syncId;
        server.put(LIST_PATH, "{\"list\":{\"code\":\"" + code + "\",\"version\":" + id
                + ",\"type\":\"replace\",\"updates\":" + updates + "}}");
        int fetched = fetches(code);
        String deviceId = FWController.getInstance().getDeviceAdapter().getDeviceInfo().getDeviceId();
        String request = "{\"synchronisation-event\":{\"syncId\":\"" + id + "\",\"deviceId\":\"" + deviceId
                + "\",\"timestamp\":\"2026-01-01 08:00:00\",\"syncItemType\":\"list\",\"syncItemCode\":\""
                + code + "\",\"syncItemVersion\":" + id + "}}";
        if (relay != null) {
            relay.accept(request);
        } else {
            await(server::isDeviceConnected, 15000, "device connected to the server");
            server.send(3, request);
        }
        await(() -> fetches(code) > fetched, 15000, "list " + code + " fetched");
    }

    private static int fetches(String code) {
        int n = 0;
        for (FleetServer.Request r : AppStart.server.requests()) {
            if (r.path.startsWith(LIST_PATH + "?") && r.path.contains("itemCode=" + code + "&")) n++;
        }
        return n;
    }

    /**
     * Taps the service with the given key (ServiceItem.getKey(), e.g. "activitymanager", "logout",
     * "settings") in the service switcher's grid; returns the screen that the app then shows.
     */
    public static Activity openService(Activity switcher, String key) throws Exception {
        GridView grid = switcher.findViewById(R.id.serviceSwitcherLayout);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (key.equals(((ServiceItem) grid.getAdapter().getItem(i)).getKey())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return follow(switcher, 5000);
            }
        }
        throw new AssertionError("the service switcher shows no service " + key);
    }

    /** Types user name and password on the Login screen and presses its login button. */
    public static void typeAndPressLogin(Activity loginScreen, String username, String password) {
        ((EditText) loginScreen.findViewById(R.id.authenticationLoginUser)).setText(username);
        ((EditText) loginScreen.findViewById(R.id.authenticationLoginPassword)).setText(password);
        loginScreen.findViewById(R.id.authenticationLoginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows the activities that the app starts, for up to timeoutMillis; returns the last one
     * shown (the given one if none was started).
     */
    public static Activity follow(Activity shown, long timeoutMillis) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long quietUntil = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quietUntil = System.currentTimeMillis() + 1000;
            } else if (quietUntil != 0 && System.currentTimeMillis() > quietUntil) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Polls the condition (idling the main looper) until it holds; fails after timeoutMillis. */
    public static void await(Condition condition, long timeoutMillis, String what) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A condition that {@link #await} polls. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Saves a setting of a service's store before the app starts (as the settings screen would). */
    public static void set(String section, String key, String value) {
        ApplicationProvider.getApplicationContext().getSharedPreferences(section, android.content.Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
}
