/*
 * Tracks the device's mobile data connection for the service and keeps it working. Connectivity
 * broadcasts, and remote connection events (id 17) when neither a local modem nor a local network
 * is used, feed setNetworkState, which posts event 7 whenever connected, roaming or type changes.
 * applyParameters merges the adapter settings, rewrites preferred and removed APNs in the
 * telephony carrier tables, switches an external modem logging app on or off, and arms a network
 * watchdog. Two timers share the instance: on each firing, one reruns the APN check and the other
 * starts a NETWORK_AVAILABLE thread. During an outage, checkNetworkAndReboot power-cycles the
 * radio and then reboots the device after a growing delay, and the reboot count survives restarts
 * through the persistence store.
 */
package com.zenvolio.service.adapter.implementations;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Carriers;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.TimedSession;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.android.ShellExecutor;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AndroidModem extends android.content.BroadcastReceiver implements ConnectionState, EventObserver, TimerListener
{
    /**
     * Persistence key for the number of watchdog reboots. It is read in the constructor, written
     * before each reboot and deleted once the network works again.
     */
    private static final String DEVICE_RESET_COUNT_KEY = "modem.devicereset.count";
    /**
     * Persistence key recording whether the modem logging app was launched, so that after a
     * restart the app is sent a restart broadcast instead of being launched again.
     */
    private static final String QXDM_APP_STARTED_KEY = "qxdm.app.started";
    
    /**
     * Parameter keys read by applyParameters. Each value arrives as a String, and an absent key
     * leaves the current setting unchanged.
     */
    private static final java.lang.String PARAM_MODEM_RESTART_DELAY = "paramModemRestartDelay";
    private static final java.lang.String PARAM_PREFERRED_APNS = "paramPreferredAPNs";
    private static final java.lang.String PARAM_REMOVE_APNS = "paramRemoveAPNs";
    private static final java.lang.String PARAM_NETWORK_AVAILABILITY_ENABLED = "paramNetworkAvailabilityEnabled";
    private static final java.lang.String PARAM_INTERNET_AVAILABILITY_ENABLED = "paramInternetAvailabilityEnabled";
    private static final java.lang.String PARAM_INTERNET_AVAILABILITY_SERVERS = "paramInternetAvailabilityServers";
    private static final java.lang.String PARAM_MODEM_LOGGING_ENABLED = "paramModemLoggingEnabled";
    
    private static final Logger LOG = LogManager.createLogger("adapter.implementations.AndroidModem");
    /**
     * Content URI of the preferred-APN table. hasApn, apnExists and setPreferredApn use only this
     * table, while findApnId and removeApn also use the full carrier table.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private android.content.Context context;
    private com.zenvolio.service.config.ConfigurationService config;
    private EventService eventBus;
    private PersistenceStore persist;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private PackageManager packageManager;

    /**
     * Watchdog reboots since the network was last seen working. It sets the reboot delay in
     * checkNetworkAndReboot.
     */
    private int deviceResetCount;
    private boolean qxdmAppStarted;

    private boolean networkConnected;
    private boolean networkRoaming;
    /**
     * Last ConnectivityManager network type seen; remote connection events set it to 0.
     */
    private int networkType;
    
    private String imei;
    private String imsi;
    private String fallbackId;
    /**
     * Set once the radio has been power-cycled in the current outage, so the reset happens at most
     * once until the network comes back.
     */
    private boolean modemResetDone;
    private ManagedTimer apnCheckTimer;
    ManagedTimer networkCheckTimer;
    /**
     * Session obtained from the device adapter under the name NetworkWatchdog. It is opened when
     * the watchdog is disabled and given a 120000 ms timeout otherwise.
     */
    TimedSession networkWatchdog;

    private String preferredApns;
    private String removeApns;
    /**
     * Milliseconds of outage before the radio is power-cycled. A value of -1 disables the reset
     * and the network check timer.
     */
    private long modemRestartDelay = 300000 /* 5min */;
    /**
     * Start of the current outage, or -1 while the network is fine. It starts at construction
     * time, so an outage that is present from startup is timed from then.
     */
    private long networkCheckStartTime = Clock.now();
    /**
     * When false, having no active network counts as available. checkPreferredApns sets it to true
     * after changing the preferred APN.
     */
    private boolean networkAvailabilityEnabled;
    private boolean internetAvailabilityEnabled;
    private String internetAvailabilityServers;
    private boolean modemLoggingEnabled;

    /**
     * Restores the persisted counters and reads device IDs where the OS version or the controller
     * permits. It then applies the parameters before sampling the network state, so the APN and
     * watchdog setup runs first. Remote connection events are observed only when neither a local
     * network nor the local modem is in use, but the connectivity receiver is registered in every
     * case.
     */
    public AndroidModem(android.content.Context context, com.zenvolio.service.config.ConfigurationService config, EventService eventBus, PersistenceStore persist, Map parameters)
    {
        this.context = context;
        this.config = config;
        this.eventBus = eventBus;
        this.persist = persist;
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();


        // restore device reset count
        Integer count = (Integer)this.persist.get(DEVICE_RESET_COUNT_KEY, false);
        // A missing value leaves the count at 0.
        if (count != null)
            deviceResetCount = count.intValue();

        // restore QXDM app started
        Boolean isStarted = (Boolean)this.persist.get(QXDM_APP_STARTED_KEY, false);
        if (isStarted != null)
            qxdmAppStarted = isStarted.booleanValue();
        
        // The IMEI is read below API 26, or on later versions only when the controller reports
        // that it may read device IDs; otherwise it stays null.
        if (AndroidVersion.isBelow(26 /* Android 8.0 */) || FWController.getInstance().canReadDeviceIds())
        {
            imei = telephonyManager.getDeviceId();

            // An empty IMEI is normalised to null, so callers only need a null check.
            if (imei != null && imei.isEmpty())
            {
                imei = null;
                LOG.warn("IMEI is empty");
            }
            else
            {
                LOG.debug("IMEI is '" + imei + "'");
            }
        }

        // The IMSI follows the same rule with API 29 as the cut-off, and an empty value also
        // becomes null.
        if (AndroidVersion.isBelow(29 /* Android 10.0 */) || FWController.getInstance().canReadDeviceIds())
        {
            imsi = telephonyManager.getSubscriberId();

            if (imsi != null && imsi.isEmpty())
                imsi = null;
        }
        
        fallbackId = "TODO";

        logPreferredApns();
        applyParameters(parameters);
        updateNetworkState();

        if (FWController.getInstance().hasLocalNetwork() == false && FWController.getInstance().isUseLocalModem() == false)
            this.eventBus.addObserver(this, new int[] {17});

        // The receiver is this instance, so every connectivity broadcast ends in onReceive and
        // updateNetworkState.
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public String getImei()
    {
        return imei;
    }

    @Override
    public String getImsi()
    {
        return imsi;
    }

    @Override
    public String getFallbackId()
    {
        return fallbackId;
    }

    @Override
    public boolean isConnected()
    {
        return networkConnected;
    }

    @Override
    public boolean isRoaming()
    {
        return networkRoaming;
    }

    @Override
    public void event(int eventId, Event e)
    {
        switch (eventId)
        {
            case 17:
                setNetworkState(((RemoteConnectionEvent)e).isConnected(), networkRoaming, 0);
            break;
        }
    }

    /**
     * Merges a partial parameter map into the current settings, then reruns the APN check and the
     * watchdog setup. It is public and runs from the constructor, so each call only needs the keys
     * that change.
     */
    public void applyParameters(Map parameters)
    {
        String apns = (String)parameters.get(PARAM_PREFERRED_APNS);

        // A value of "0" or a blank string clears the list, for example "0" sets preferredApns to
        // null, while a missing key keeps the old list.
        if (apns != null)
        {
            if (!"0".equals(apns) && !apns.trim().isEmpty())
                preferredApns = apns;
            else
                preferredApns = null;
        }

        String delName = (String)parameters.get(PARAM_REMOVE_APNS);

        if (delName != null)
        {
            if (!"0".equals(delName) && !delName.trim().isEmpty())
                removeApns = delName;
            else
                removeApns = null;
        }

        // A non-numeric delay is logged and the previous delay is kept. A value of "-1" turns the
        // watchdog off in updateNetworkWatchdog.
        String delay = (String)parameters.get(PARAM_MODEM_RESTART_DELAY);

        if (delay != null)
        {
            try
            {
                this.modemRestartDelay = Long.parseLong(delay);
            }
            catch (NumberFormatException e)
            {
                LOG.error("paramModemRestartDelay = '" + delay + "'", e);
            }
        }

        String enabled = (String)parameters.get(PARAM_NETWORK_AVAILABILITY_ENABLED);

        if (enabled != null)
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so values such as "1"
            // or "yes" disable the setting.
            networkAvailabilityEnabled = Boolean.valueOf(enabled).booleanValue();
        }

        enabled = (String)parameters.get(PARAM_INTERNET_AVAILABILITY_ENABLED);

        if (enabled != null)
        {
            internetAvailabilityEnabled = Boolean.valueOf(enabled).booleanValue();
        }

        String servers = (String)parameters.get(PARAM_INTERNET_AVAILABILITY_SERVERS);

        if (servers != null)
        {
            internetAvailabilityServers = servers;
        }

        enabled = (String)parameters.get(PARAM_MODEM_LOGGING_ENABLED);

        if (enabled != null)
        {
            boolean enable = Boolean.valueOf(enabled).booleanValue();

            // The logging app is touched only when the flag changes, or when it stays enabled
            // while the app is not recorded as started, which retries a launch that failed.
            if (enable != modemLoggingEnabled)
            {
                modemLoggingEnabled = enable;

                LOG.debug("paramModemLoggingEnabled is now set to : " + enable);

                updateQxdmLogging();
            }
            else if (enable && !qxdmAppStarted)
            {
                modemLoggingEnabled = enable;

                updateQxdmLogging();
            }
        }
        
        checkPreferredApns();
        updateNetworkWatchdog();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any connectivity broadcast resamples the active network; the contents of the intent are
        // ignored.
        updateNetworkState();
    }

    /**
     * Controls the external logging app by its package name. If that package is not installed,
     * getApplicationInfo throws NameNotFoundException and nothing happens. Enabling launches the
     * app once through the shell and persists the outcome, a later enable sends a restart
     * broadcast, and disabling sends the offline broadcast.
     */
    private void updateQxdmLogging()
    {
        try
        {
            ApplicationInfo info = packageManager.getApplicationInfo("com.example.logstoolone", 0);

            if (info != null)
            {
                if (modemLoggingEnabled)
                {
                    if (!qxdmAppStarted)
                    {
                        // Try to start the app but it is not running in
                        // the foreground (which is required to start
                        // QXDM logging)
                        if (ShellExecutor.execute("am start com.example.logstoolone/com.example.shelltest.MainActivity", false).exitCode == 0)
                        {
                            LOG.debug("Started QXDM logging app");
                            LOG.debug("QXDM logging started");
                            
                            qxdmAppStarted = true;
                        }
                        else
                        {
                            LOG.warn("Unable to start QXDM logging app");

                            qxdmAppStarted = false;
                        }

                        // The launch result is persisted either way, so a failed launch stores
                        // false and the next enable tries the launch again.
                        persist.put(QXDM_APP_STARTED_KEY, new Boolean(qxdmAppStarted), false);
                    }
                    else
                    {
                        // Once the app has been launched, it is restarted by broadcast rather than
                        // launched again.
                        context.sendBroadcast(new Intent("action.qxdmlog.record.restart"));
                        
                        LOG.debug("QXDM logging started");
                    }
                }
                else
                {
                    context.sendBroadcast(new Intent("action.status.offline"));
                    
                    LOG.debug("QXDM logging stopped");
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // app does not exist do nothing
        }
    }

    /**
     * With no active network, the stored state is left as it is and no event is posted.
     */
    private void updateNetworkState()
    {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null)
            setNetworkState(activeNetwork.isConnected(), activeNetwork.isRoaming(), activeNetwork.getType());
    }

    /**
     * Checks WRITE_APN_SETTINGS, using the FWController instance as the Context. Without this
     * permission the APN tables are neither read nor changed.
     */
    private boolean hasApnPermission()
    {
        return ContextCompat.checkSelfPermission(FWController.getInstance(), Manifest.permission.WRITE_APN_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without APN permission, the periodic check is stopped and nothing else is done. Otherwise
     * the APN timer is started (it is created with a 300000 ms period). Each comma-separated entry
     * of the form name_apn in preferredApns is made the preferred APN unless it already is, and
     * then each entry of removeApns is deleted. For example, "internet_data.example" looks for a
     * carrier row named internet with APN data.example.
     */
    private void checkPreferredApns()
    {
        if (!hasApnPermission())
        {
            // Do not monitor for changed preferred APN when there are no rights

            if (apnCheckTimer != null)
                apnCheckTimer.stop();

            return;
        }
        
        if (apnCheckTimer == null)
            apnCheckTimer = new ManagedTimer(this, "CHECK_APN_TIMER", 300000 /* 5min */, true);

        apnCheckTimer.start();

        // On the listed device builds, the parameter is replaced by a fixed entry, and the field
        // keeps that value for later runs.
        if (("rietveld_vtbox2".equals(Build.DEVICE) && ("rietveld_1.0.3".equals(Build.DISPLAY) || "rietveld_1.0.4".equals(Build.DISPLAY))) || "rietveld_VT7ProAHD".equals(Build.DEVICE))
            preferredApns = "Kore Omni_data.APN.name";

        if (preferredApns != null)
        {
            StringTokenizer tokens = new StringTokenizer(preferredApns, ",");

            while (tokens.hasMoreTokens())
            {
                String nameSpec = tokens.nextToken();

                if (nameSpec != null)
                {
                    String[] names = StringUtils.split(nameSpec, "_");
                    // Entries that do not split into exactly two parts are skipped without a log
                    // line.
                    if (names != null && names.length == 2)
                    {
                        String name = names[0];
                        String number = names[1];

                        // hasApn looks only in the preferred table, so an entry that is already
                        // preferred is left alone and no update is attempted.
                        if (!hasApn(name, number))
                        {
                            short id = findApnId(name, number);

                            if (id != -1)
                            {
                                LOG.debug("Updating preferred APN network to => " + name + " : " + number);

                                if (setPreferredApn(id))
                                {
                                    LOG.debug("Updated preferred APN network");

                                    // A successful switch also turns on the network availability
                                    // check, so having no active network afterwards counts as an
                                    // outage.
                                    networkAvailabilityEnabled = true;
                                }
                                else
                                    LOG.warn("Failed to update preferred APN network");
                            }
                        }
                    }
                }
            }
        }

        if (removeApns != null)
        {
            StringTokenizer tokens = new StringTokenizer(removeApns, ",");

            while (tokens.hasMoreTokens())
            {
                String nameSpec = tokens.nextToken();

                if (nameSpec != null)
                {
                    String[] names = StringUtils.split(nameSpec, "_");
                    if (names != null && names.length == 2)
                    {
                        String name = names[0];
                        String number = names[1];

                        // Removal needs the row id from the full carrier table; entries that are
                        // not found there are skipped without a log line.
                        short id = findApnId(name, number);
                        if (id != -1)
                        {
                            LOG.debug("Removing APN network " + name + " (" + id + ")");

                            if (removeApn(id))
                            {
                                LOG.debug("Removed APN network " + name);
                            }
                            else
                                LOG.warn("Failed to remove APN network " + name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the _ID of the first carrier row whose name and APN both match, read as a short. It
     * returns -1 when nothing matches or when the query returns no cursor.
     */
    private short findApnId(String name, String number)
    {
        String[] projection = new String[] {Carriers._ID, Carriers.NAME, Carriers.APN};

        Cursor cur = context.getContentResolver().query(Carriers.CONTENT_URI, projection, Carriers.NAME + "=? AND " + Carriers.APN + "=?", new String[] {name, number}, null, null);

        if (cur != null)
        {
            if (cur.getCount() == 0)
            {
                cur.close();
                return -1;
            }
            else
            {
                cur.moveToFirst();
                short id = cur.getShort(0);
                cur.close();
                return id;
            }
        }
        
        return -1;
    }

    /**
     * Logs each row of the preferred-APN table, walking from the last row back to the first. It
     * runs only with APN permission.
     */
    private void logPreferredApns()
    {
        if (!hasApnPermission())
            return;

        String[] resultColumns = new String[] {Carriers._ID, Carriers.NAME, Carriers.APN};

        Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, resultColumns, null, null, null);

        cursor.moveToLast();

        while (!cursor.isBeforeFirst())
        {
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            String number = cursor.getString(2);

            LOG.debug("Current preferred APN network => " + id + " ; " + name + " ; " + number);

            cursor.moveToPrevious();
        }

        cursor.close();
    }

    /**
     * True when the preferred-APN table has a row with this name and APN; a null cursor counts as
     * absent.
     */
    private boolean hasApn(String name, String number)
    {
        String[] resultColumns = new String[] {Carriers._ID, Carriers.NAME, Carriers.APN};

        Cursor cur = context.getContentResolver().query(PREFERRED_APN_URI, resultColumns, Carriers.NAME + "=? AND " + Carriers.APN + "=?", new String[] {name, number}, null);

        if (cur != null)
        {
            boolean exists = cur.getCount() > 0;
            
            cur.close();

            return exists;
        }
        
        return false;
    }

    /**
     * Checks the preferred-APN table by _ID, so true means that this id is the current preferred
     * APN. A null cursor gives false.
     */
    private boolean apnExists(short id)
    {
        String[] resultColumns = new String[] {Carriers._ID, Carriers.NAME, Carriers.APN};

        Cursor cur = context.getContentResolver().query(PREFERRED_APN_URI, resultColumns, Carriers._ID + "=?", new String[] {"" + id}, null);

        if (cur != null)
        {
            boolean exists = cur.getCount() > 0;

            cur.close();

            return exists;
        }

        return false;
    }

    /**
     * Deletes the id from the carrier table and then from the preferred table. It returns true
     * only if both deletes removed at least one row, and it stops after the first delete if that
     * removed nothing.
     */
    private boolean removeApn(short id)
    {
        int count = context.getContentResolver().delete(Carriers.CONTENT_URI, Carriers._ID + "=?", new String[] {"" + id});

        if (count <= 0)
            return false;

        count = context.getContentResolver().delete(PREFERRED_APN_URI, Carriers._ID + "=?", new String[] {"" + id});

        if (count <= 0)
            return false;

        return true;
    }

    /**
     * Writes apn_id into the preferred-APN URI and reports success by querying again whether the
     * id is now preferred. It returns false for -1, when the id is already preferred, or when the
     * update throws SQLException.
     */
    private boolean setPreferredApn(short id)
    {
        if (id == -1)
            return false;

        if (apnExists(id))
        {
            LOG.warn("APN network is already the preferred network");

            return false;
        }

        ContentValues values = new ContentValues();
        values.put("apn_id", "" + id);

        try
        {
            context.getContentResolver().update(PREFERRED_APN_URI, values, null, null);

            return apnExists(id);
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    /**
     * Applies only when the local modem or the local network is used. A delay of -1 stops the
     * check timer and opens the watchdog session. Any other value fetches the session once, sets
     * its 120000 ms timeout, starts the 30-second check timer and runs one check at once.
     */
    private void updateNetworkWatchdog()
    {
        if (!FWController.getInstance().isUseLocalModem() && !FWController.getInstance().hasLocalNetwork())
            return;

        if (modemRestartDelay == -1)
        {
            if (networkCheckTimer != null)
                networkCheckTimer.stop();

            if (networkWatchdog != null)
                networkWatchdog.open();
        }
        else
        {
            if (networkWatchdog == null)
                networkWatchdog = FWController.getInstance().getDeviceAdapter().getSession("NetworkWatchdog");

            networkWatchdog.setTimeout(120000 /* 2min */);

            if (networkCheckTimer == null)
                networkCheckTimer = new ManagedTimer(this, "CHECK_NETWORK_TIMER", 30000 /* 30sec */);

            networkCheckTimer.start();

            startNetworkCheckThread();
        }
    }

    /**
     * Each call starts a new thread named NETWORK_AVAILABLE that runs a ModemStarter built on this
     * instance.
     */
    private void startNetworkCheckThread()
    {
        Thread thread = new Thread(new ModemStarter(this), "NETWORK_AVAILABLE");
        thread.start();
    }
    
    /**
     * Checks availability of the network; if it is unavailable, tries to restart the modem
     * and finally reboots the device
     */
    final void checkNetworkAndReboot()
    {
        boolean networkAvailable = isNetworkAvailable();

        if (!networkAvailable)
        {
            // A value of -1 means no outage is being timed, so the first failed check starts the
            // clock and logs NOK once. Every later escalation in this method is measured from this
            // same start time.
            if (networkCheckStartTime == -1)
            {
                networkCheckStartTime = Clock.now();

                LOG.info("Network check : NOK");
            }

            // With the default 300000 ms delay, the reset happens on the first failed check more
            // than 5 minutes into the outage, and only if the controller allows it.
            if (!modemResetDone && modemRestartDelay != -1)
            {
                if ((Clock.now() - this.networkCheckStartTime) > this.modemRestartDelay && FWController.getInstance().isModemResetAllowed())
                {
                    modemResetDone = true;

                    LOG.info("Trying to reset modem after paramModemRestartDelay was reached");

                    // Switch the radio off and on again with AT commands
                    ShellExecutor.execute("echo \"at+cfun=0\\r\\n\" > /dev/smd11", false);
                    
                    try
                    {
                        // The radio is switched off, then switched on again after one second. If
                        // the sleep is interrupted, the second command is not sent.
                        Thread.sleep(1000);

                        ShellExecutor.execute("echo \"at+cfun=1\\r\\n\" > /dev/smd11", false);
                    }
                    catch (InterruptedException e)
                    {}
                }
            }

            if (qxdmAppStarted && modemLoggingEnabled)
            {
                // Logging is stopped once per outage after 10 minutes, and false is also written
                // to the adapter configuration; an exception from that update is ignored.
                if (Clock.now() - this.networkCheckStartTime > 600000 /* 10min */)
                {
                    context.sendBroadcast(new Intent("action.status.offline"));

                    modemLoggingEnabled = false; // don't start logging again

                    LOG.debug("QXDM logging stopped after network is unavailable for 10 minutes");

                    // update value in this.config
                    Map parameters = new HashMap();
                    parameters.put(PARAM_MODEM_LOGGING_ENABLED, "false");

                    try
                    {
                        this.config.updateValues("adapter", parameters);
                    }
                    catch (Exception e)
                    {}
                }
            }

            // The backoff grows with the square of the reboot count. With 0 reboots the delay is
            // 1*2*900000 ms, which is 30 minutes; with 1 it is 4*2*900000 ms, or 120 minutes; with
            // 2 it is 270 minutes.
            double delay = Math.pow(deviceResetCount + 1, 2 ) * 2 * 900000.0; /* 15min */

            if (Clock.now() - networkCheckStartTime > delay)
            {
                ++deviceResetCount;

                LOG.info("Rebooting device after delay of " + (int)(delay / 60000.0) + " minutes was reached - device reboots : " + deviceResetCount);

                // The count is persisted before the reboot, so the next start restores it and
                // waits longer.
                persist.put(DEVICE_RESET_COUNT_KEY, new Integer(deviceResetCount), false);

                LOG.debug("Reset device count = " + deviceResetCount);

                AndroidUtil.reboot(R.string.watchdogTriggeredRebooting, R.string.watchdogTriggeredWarning);
            }
        }
        else if (networkCheckStartTime != -1)
        {
            // Recovery ends the outage: the clock is cleared, a radio reset is allowed again, and
            // the reboot count and its persisted value go back to 0.
            networkCheckStartTime = -1;

            modemResetDone = false;

            if (deviceResetCount > 0)
            {
                persist.delete(DEVICE_RESET_COUNT_KEY);
                deviceResetCount = 0;
            }

            LOG.info("Network check : OK");
        }
    }

    /**
     * With no active network, the result depends only on networkAvailabilityEnabled, and a
     * disabled check counts as available. A connected network is available unless the internet
     * check is enabled and no configured server can be reached. A network that is present but not
     * connected is unavailable.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean connected = false;
        boolean conn3G = false;

        if (activeNetwork != null)
        {
            connected = activeNetwork.isConnected();
            conn3G = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? activeNetwork.isConnected() : false;
        }

        if (activeNetwork == null)
            return !networkAvailabilityEnabled;

        if (connected)
        {
            if (internetAvailabilityEnabled)
            {
                if (!checkInternetUrls())
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private boolean checkInternetUrls()
    {
        // With the internet check enabled but no server list, every check of a connected network
        // reports unavailable.
        if (internetAvailabilityServers == null)
            return false;

        StringTokenizer tokens = new StringTokenizer(internetAvailabilityServers, ",");

        while (tokens.hasMoreTokens())
        {
            String serverUrl = tokens.nextToken();

            if (serverUrl != null)
            {
                try
                {
                    URL url = new URL(serverUrl);

                    boolean urlReachable = isUrlReachable(url);

                    if (urlReachable)
                        return true;
                }
                catch (MalformedURLException e)
                {
                    LOG.warn(e.getMessage(), e);
                }
            }
        }

        return false;
    }

    /**
     * Resolves the host, then opens and closes a TCP connection, and treats any exception, from
     * DNS or from the connect, as unreachable. Phases slower than 5000 ms still count as reachable
     * but are logged.
     */
    private boolean isUrlReachable(URL url)
    {
        try
        {
            long time0 = Clock.now();

            String ip = InetAddress.getByName(url.getHost()).getHostAddress();

            long time1 = Clock.now();

            // fall back to the protocol's default port when the URL has none
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();

            Socket socket = new Socket(ip, port);

            socket.close();

            long time2 = Clock.now();

            int dns_time = (int)(time1 - time0);
            int socket_time = (int)(time2 - time1);

            if (dns_time > 5000 || socket_time > 5000)
                LOG.warn("Check URL availability takes a long time : " + url + " ; dns = " + dns_time + " ; connect = " + socket_time);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Posts event 7, carrying both the old and the new values, only when connected, roaming or
     * type differ. The fields are stored afterwards in every case, so the event sees the previous
     * state.
     */
    private void setNetworkState(boolean connected, boolean roaming, int networkType)
    {
        boolean stateChanged = networkConnected != connected || networkRoaming != roaming|| this.networkType != networkType;

        if (stateChanged)
        {
            NetworkEvent event = new NetworkEvent(networkConnected, connected, networkRoaming, roaming, this.networkType, networkType);

            LOG.debug("Network state changed : " + event);

            eventBus.postEvent(7, event);
        }

        networkConnected = connected;
        networkRoaming = roaming;
        this.networkType = networkType;
    }

    @Override
    public void timerUpdate(ManagedTimer timer)
    {
        // Timers are told apart by identity. A tick from apnCheckTimer reruns the APN check, and
        // one from networkCheckTimer starts another check thread.
        if (timer == apnCheckTimer)
            checkPreferredApns();
        else if (timer == networkCheckTimer)
            startNetworkCheckThread();
    }

    @Override
    public void setTag(String s)
    {}
    
    /**
     * Fixed answers: no fallback, never passive, always active.
     */
    @Override
    public boolean isFallbackEnabled()
    {
        return false;
    }

    @Override
    public boolean isPassive()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }
}
