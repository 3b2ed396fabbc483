/*
 * Coordinates installing update files (DCF, firmware or profile) onto the device behind a serial
 * port, and keeps the shared state that the worker threads read and change. startInstall picks a
 * DupInstallerThread or a CoreUpdateThread and starts it. It passes the worker a wait time worked
 * out from the ignition-off time and the configured delay, and it won't start a worker while the
 * busy flag is set. Workers set and clear busy, clear currentWorker when done, and call back into
 * savePreviousTotals, resetTotals and resetDeviceAtBaudrates around the upload. Ignition and
 * priority changes are stored here and forwarded to any running worker. Installed versions are
 * written to the provisioner and can be uploaded on demand.
 */
package com.zenvolio.service.fms.squarell.update;

import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsDataSource;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.fms.squarell.SquarellMessages;
import com.zenvolio.service.fms.squarell.SquarellProtocol;
import com.zenvolio.service.fms.squarell.update.core.CoreUpdateThread;
import com.zenvolio.service.fms.squarell.update.dup.DupInstallerThread;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.util.thread.ThreadUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SquarellUpdater {
    private static final String PREVIOUS_TOTALS_KEY = "previousFmsTotals";
    private static final Logger LOG = LogManager.createLogger(SquarellUpdater.class.getName());
    private String baseUrl = null;
    private String profileUrl = null;
    private ProvisioningService provisioner = null;
    /**
     * Holds Clock.now() from when the ignition last went off, or -1 while it is on or unknown.
     * setIgnitionState sets it and startInstall reads it.
     */
    private long startTime = -1;
    private int priority = -1;
    /**
     * Wait between ignition off and the install, in the same units as Clock.now(). startInstall
     * subtracts the time already spent with the ignition off.
     */
    private long delay;
    private int retries=3;
    /**
     * Set to true by a worker when its run starts and cleared when it ends; while true,
     * startInstall starts nothing.
     */
    private boolean busy = false;
    private boolean skipVerify = false;

    /**
     * Set by startInstall; CoreUpdateThread sets it back to null in its finally block, so ignition
     * and priority changes reach only a running worker.
     */
    public UpdateRunner currentWorker = null;

    public SquarellUpdater(String baseUrl, String profileUrl, ProvisioningService provisioner, int priority, long delay, long startTime, int retries) {
        this.baseUrl = baseUrl;
        this.profileUrl = profileUrl;
        this.provisioner = provisioner;
        this.priority = priority;
        this.delay = delay;
        this.startTime = startTime;
        this.retries = retries;
    }

    /**
     * Build the URL for contacting the DCF server
     *
     *
     * @return url string
     */
    public String buildUrl(byte updateType, String id, DeviceInfo deviceIdentifier, VersionInfo versionMap) {
        StringBuilder urlb = null;
        // type 18: profile update
        if (updateType == 18) {
            // Profile requests carry only the profile id and the serial. The device id and the
            // firmware and DCF fields are not used.
            urlb = new StringBuilder().append(profileUrl)
                        .append("?profile=").append(URLEncoder.encode(id))
                        .append("&serial=").append(URLEncoder.encode(versionMap.getSerial()));

        } else {
            // The device id is appended without encoding. A null firmware becomes "FW-1" and a
            // null DCF becomes empty, so with id "abc" and neither value known the query reads
            // "?device=<id>&squ=abc&fwid=FW-1&dcfid=&serialid=<serial>".
            urlb = new StringBuilder().append(baseUrl)
                        .append("?device=").append(deviceIdentifier.getDeviceId())
                        .append("&squ=").append(URLEncoder.encode(id))
                        .append("&fwid=").append(URLEncoder.encode((versionMap.getFirmware() != null ? versionMap.getFirmware() : "FW-1")))
                        .append("&dcfid=").append(URLEncoder.encode((versionMap.getDcf() != null ? versionMap.getDcf() : "")))
                        .append("&serialid=").append(URLEncoder.encode(versionMap.getSerial()));
        }

        return urlb.toString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isSkipVerify() {
        return skipVerify;
    }

    public void setSkipVerify(boolean skipVerify) {
        this.skipVerify = skipVerify;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        // The value is stored first, so a worker started later gets it even if applying it to the
        // current worker throws. Any Throwable from that call is only logged.
        this.priority = priority;
        try {
            if (currentWorker != null) currentWorker.setPriority(priority);
        } catch (Throwable e) {
            LOG.error("Error while setting thread priority", e);
        }
    }

    public void setDelay(long pDelay) {
        this.delay = pDelay;
    }

    public long getDelay() {
        return delay;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setIgnitionState(boolean ignitionState) {
        // Ignition off stamps the current time so startInstall can shorten the delay by the time
        // already spent off. Ignition on stores -1, which makes startInstall hand the worker -1,
        // meaning wait until the ignition goes off. The running worker is told too, so one blocked
        // waiting on its lock wakes up.
        this.startTime = (!ignitionState ? Clock.now() : -1);
        if (currentWorker != null) currentWorker.setIgnitionState(ignitionState);
    }

    /**
     * Reset the Squarell device on the given port at a few baudrates,
     * only when there are persisted DCF files
     *
     * @param port
     */
    public void resetDevice(final StreamConnection port) {
        // The check on persisted DCF files applies only here; calling resetDeviceAtBaudrates
        // directly resets without it.
        if (!DcfDownloader.hasPersistedFiles()) return;

        resetDeviceAtBaudrates(port);
    }

    /**
     * Method that tries resetting the device at a few baudrates. The serial
     * port is closed afterwards.
     *
     * @param port
     */
    public void resetDeviceAtBaudrates(final StreamConnection port) {
        // Runs three passes in turn, each of three attempts 500 ms apart, so about 4.5 s of
        // sleeping in all, and the port is left closed. The last pass uses FmsService.getMinRpm()
        // as the port setting, the same value CoreUpdateThread restores after an upload.
        resetWithCommand(port, 115200);
        // send a test value of 300 baud
        resetWithBaudrateCommand(port, 300);
        resetWithCommand(port, FmsService.getInstance().getMinRpm());
    }

    private void resetWithCommand(final StreamConnection port, final int baudrate) {
        // The port is closed before the new flags are applied and closed again in finally, even
        // when an attempt throws. An IOException fails only that attempt; any other exception ends
        // the loop early and is printed.
        try {
            if (port.isOpen()) {
                port.close();
            }
            port.setFlags(baudrate);
            port.setBlocking(true);

            // no matter what the result is, we always attempt thrice
            for (int cnt = 3; cnt > 0; cnt--) {
                LOG.info("Resetting Squarell device (baudrate: " + baudrate + ")...");
                try {
                    UpdateProtocol.sendVersionRequest(port, null);
                } catch (final IOException communicationError) {
                    LOG.error("Error while performing reset on device: " + port, communicationError);
                }

                ThreadUtil.sleep(500);
            }
        } catch (Exception ex) {
            // ignore - just log
            ex.printStackTrace();
        } finally {
            port.close();
        }
    }

    private void resetWithBaudrateCommand(final StreamConnection port, final int baudrate) {
        // Same close, configure, three attempts and close sequence as resetWithCommand, but each
        // attempt sends a zero payload instead of a version request.
        try {
            if (port.isOpen()) {
                port.close();
            }
            port.setFlags(baudrate);
            port.setBlocking(true);

            // no matter what the result is, we always attempt thrice
            for (int cnt = 3; cnt > 0; cnt--) {
                LOG.info("Resetting Squarell device baudrate (baudrate: " + baudrate + ")...");
                try {
                    UpdateProtocol.sendZeroPayload(port, null);
                } catch (final IOException communicationError) {
                    LOG.error("Error while performing reset on device: " + port, communicationError);
                }

                ThreadUtil.sleep(500);
            }
        } catch (Exception ex) {
            // ignore - just log
            ex.printStackTrace();
        } finally {
            port.close();
        }
    }

    /**
     * Persist the installed versions
     *
     * @param deviceInformation
     */
    public void persistVersionInfo(final VersionInfo deviceInformation) {

        final Map installedVersions = new HashMap(2);
        // The DCF name is always written, even when null. Firmware and profile get no entry when
        // they are null or empty.
        installedVersions.put("dcfName", deviceInformation.getDcf());
        if (deviceInformation.getFirmware() != null && deviceInformation.getFirmware().length() > 0) installedVersions.put("firmware", deviceInformation.getFirmware());
        if (deviceInformation.getProfile() != null && deviceInformation.getProfile().length() > 0) installedVersions.put("profile", deviceInformation.getProfile());
        persistVersionMap(installedVersions);
    }

    /**
     * Write the new versions to the provisioner. No upload is done here.
     *
     * @param newVersions map with versions: { "dcfName" : dcf, "firmware" : firmware, "profile" : profile }
     */
    public void persistVersionMap(final Map newVersions) {

        LOG.info("Persisting version info");
        // Each key and value is cast to String, so a map holding other types throws
        // ClassCastException partway through, after the earlier entries have been written. Every
        // entry is stored under the "Squarell" group.
        for (Map.Entry versionEntry : (Set<Map.Entry>) newVersions.entrySet()) {
            provisioner.getProvisioningTasks().setExtraVersion("Squarell", (String) versionEntry.getKey(), (String) versionEntry.getValue());
        }
    }

    /**
     * Convenience method that persists and uploads a map with new versions.
     * Will trigger a version upload.
     *
     * @param newVersions
     */
    public void persistAndUploadVersion(final Map newVersions) {
        // persist
        persistVersionMap(newVersions);

        // upload
        LOG.info("Triggering version upload");
        // Runs only after every entry has been handed to setExtraVersion, so the upload sees the
        // new values.
        provisioner.getProvisioningTasks().uploadVersions();
    }

    /**
     * Start installation method, if parameters need to checked, do it here, else it will be done
     * in the thread and the thread will just end without any informing the installer
     *
     * @param updateType type of update
     * @param dcfPath    dcfPath
     * @param port       port to send DCF to
     * @param fmsSource  data source for listening and sending to the Squarell
     */
    public void startInstall(final byte updateType, final String dcfPath, final StreamConnection port, FmsDataSource fmsSource) {
        // The workers take a SquarellProtocol, so any other source is rejected here before the
        // casts below.
        if (!(fmsSource instanceof SquarellProtocol)) {
            LOG.error("Trying to install DCF with a non Squarell fms data source: " + fmsSource.getClass().getName());
            return;
        }
        if (!busy) {    // nothing started while an install is already ongoing
            // For example, a delay of 600000 with the ignition off for 200000 gives 400000, and
            // off for 700000 gives 0 (install at once). With the ignition on, startTime is -1 and
            // so is the result.
            long theDelay = (startTime == -1 ? -1 : Math.max(0, delay + -(Clock.now() - startTime)));
            // A DupInstallerThread is chosen when isDupDcf says so; otherwise a CoreUpdateThread.
            if (isDupDcf()) {
                currentWorker = new DupInstallerThread(this, updateType, dcfPath, port, (SquarellProtocol) fmsSource, theDelay, retries);
            } else {
                currentWorker = new CoreUpdateThread(this, updateType, dcfPath, port, (SquarellProtocol) fmsSource, theDelay, retries);
            }
            currentWorker.start();
        }
    }

    public void savePreviousTotals() {

        // Totals already stored are kept as they are, so repeated installs don't replace the first
        // saved values.
        if (FmsService.getInstance().getPersistService().get(PREVIOUS_TOTALS_KEY, false) != null) return;

        String squarellTotals = null;
        int cnt = 3;
        // Makes up to three reads and sleeps 6 s after each one, including a successful one, so
        // this blocks for 6 to 18 s.
        while (squarellTotals == null && cnt > 0) {
            cnt--;
            squarellTotals = SquarellMessages.getLastFms1Line();
            ThreadUtil.sleep(6000);
        }
        // Stored as a one-element array, which resetTotals reads back at index 0.
        if (squarellTotals != null) FmsService.getInstance().getPersistService().put(PREVIOUS_TOTALS_KEY, new String[]{squarellTotals}, false);
    }

    public void resetTotals(final FmsDataSource fmsDataSource) {
        String[] squarellTotals = (String[]) FmsService.getInstance().getPersistService().get(PREVIOUS_TOTALS_KEY, false);
        if (squarellTotals == null) {
            LOG.info("FMS total data is null, NO RESET OF TOTALS");
        } else {
            LOG.info("FMS total data:");
            for (int cnt = 0; cnt < squarellTotals.length; cnt++) {
                LOG.info("FMS DATA: " + squarellTotals[cnt]);
            }
        }
        try {
            if (squarellTotals != null) {
                // The stored totals line and the persisted "lastodo" value together build the
                // set-km command. Any exception, including a failed cast, is logged, and the
                // stored totals stay in place.
                Double previousOdo = (Double) FmsService.getInstance().getPersistService().get("lastodo", false);
                fmsDataSource.queueCommands(SquarellMessages.buildSetKmCommand(squarellTotals[0], previousOdo));
            }

        } catch (Exception e) {
            LOG.error("Error while trying to reset totals to Squarell device, keeping old totals for next DCF provisioning", e);
        }
    }

    private boolean isDupDcf() {
        String fms = FmsService.getInstance().getSqut();
        // In "auto" mode the DCF name reported by the device decides: "Truck_DUP_v2" contains
        // "dup" when lowercased, so it gives true, and a null name gives false. Otherwise only a
        // setting equal to "dup", ignoring case, gives true.
        if ("auto".equalsIgnoreCase(fms)) {
            String dcf = FmsService.getInstance().getVersionInfo().getDcf();
            return (dcf != null ? dcf.toLowerCase().indexOf("dup") >= 0 : false);
        } else {
            return ("dup".equalsIgnoreCase(fms));
        }
    }

    public boolean isNotProfileType(byte updateType) { return updateType != 18; }
    public int passThrough(int x) { return x; }
}
