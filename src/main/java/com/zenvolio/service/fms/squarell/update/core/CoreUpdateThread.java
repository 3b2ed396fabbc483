/*
 * A worker thread that runs one core update. It waits until the ignition is off and the delay has
 * passed, makes sure the DCF file is present (downloading it if needed), pauses the FMS data
 * source and uploads through CoreUploader. Its finally block resets the device, restores the port,
 * clears the updater's busy flag and currentWorker, restores totals after a success and resumes
 * the data source. setIgnitionState, called through SquarellUpdater, wakes the wait through a
 * shared lock.
 */
package com.zenvolio.service.fms.squarell.update.core;

import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.squarell.SquarellProtocol;
import com.zenvolio.service.fms.squarell.update.DcfDownloader;
import com.zenvolio.service.fms.squarell.update.DeviceConfig;
import com.zenvolio.service.fms.squarell.update.SquarellUpdater;
import com.zenvolio.service.fms.squarell.update.UpdateRunner;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.thread.ThreadUtil;
import lombok.SneakyThrows;

import java.io.File;

public class CoreUpdateThread extends Thread implements UpdateRunner {
    private static final Logger LOG = LogManager.createLogger(CoreUpdateThread.class.getName());

    private final Object lock = new Object();

    private SquarellUpdater updater = null;
    private byte updateType;
    private String dcfPath;
    private StreamConnection port;
    private SquarellProtocol fmsSource;
    private long delay;
    private boolean ignition;
    private DcfDownloader dcfFile;

    private CoreUploader uploader = null;

    public CoreUpdateThread(SquarellUpdater updater, byte updateType, String dcfPath, StreamConnection port, SquarellProtocol fmsDatasource, long delay, int retries) {
        this.updater = updater;
        this.updateType = updateType;
        this.dcfPath = dcfPath;
        this.port = port;
        this.fmsSource = fmsDatasource;
        this.delay = delay;
        // A delay of -1 from startInstall means the ignition was on when the worker was created.
        this.ignition = (this.delay == -1);
        // The downloader is built at construction time, so it uses the skipVerify setting in force
        // when startInstall ran.
        this.dcfFile = new DcfDownloader(updater.isSkipVerify(), dcfPath, updateType, retries);
    }

    @Override
    @SneakyThrows
    public void run() {
        // mark start of update
        updater.setBusy(true);

        String dcfType = DeviceConfig.typeName(updateType);

        LOG.debug("Doing squarell core update of type: " + dcfType + " (" + HexUtil.toHex(updateType) + ") for id: " + dcfPath);
        while (true) {
            LOG.debug("Waiting for install... (ignitionState: " + ignition + ", delay:" + delay + ")");
            synchronized (lock) {
                try {
                    // -1 waits while the ignition is on until setIgnitionState notifies; a positive
                    // delay waits at most that long; 0 does not wait.
                    if (delay == -1) {
                        if (ignition) lock.wait();
                    } else if (delay > 0) {
                        // Waits in a loop until the deadline because wait can return early: on a
                        // notify, when the ignition comes on, or spuriously. The remaining time is
                        // recomputed after each wake.
                        long end = System.currentTimeMillis() + delay;
                        long left = delay;
                        while (left > 0 && !ignition) {
                            lock.wait(left);
                            left = end - System.currentTimeMillis();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends the current wait; the loop then checks the ignition
                    // state again.
                    e.printStackTrace();
                }
            }

            // install only while the ignition is off and a delay has been set
            if (!ignition) {
                // A delay of -1 with the ignition off means the ignition went off during an
                // open-ended wait, so the full configured delay is loaded and the loop waits
                // again.
                if (this.delay != -1) {
                    boolean success = false;
                    try {
                        final ConnectionState connectionState = FmsService.getInstance().getAdapterService().getConnectivity();
                        final DeviceInfo deviceIdentifier = FmsService.getInstance().getAdapterService().getDeviceInfo();

                        // verify the stored DCF file and download it when it is
                        // missing and the modem is connected
                        dcfFile.verifyStoredDownload();
                        String dcfFilePath = dcfFile.getFilePath();
                        File file = new File(dcfFilePath);
                        String storedMd5 = dcfFile.getStoredMd5();
                        // Whenever the modem is disconnected the update stops, even if a stored
                        // file exists. A download is attempted only when there is no non-empty
                        // file, no stored MD5 and a connection.
                        if ((file.exists() && file.length() != 0) || storedMd5 != null || !connectionState.isConnected()) {
                            if (!connectionState.isConnected()) {
                                LOG.error("Modem is not connected, update stopped");
                                updater.setBusy(false);
                                return;
                            }
                        } else {
                            dcfFile.download(updater, deviceIdentifier);
                        }

                        // all is downloaded and ok, continue with the installation
                        if (!updater.isBusy()) return;
                        updater.savePreviousTotals();

                        // stop when the port is not ready for the installation
                        if (!fmsSource.pause()){
                            return;
                        }

                        ThreadUtil.sleep(10000);
                        // register as installer and actually upload
                        uploader = new CoreUploader(port, new DeviceConfig(dcfFilePath, updateType, 115200, false, 9600));
                        // Applies the priority stored on the updater, so setPriority calls made
                        // before the upload started take effect.
                        setPriority(updater.getPriority());
                        try {
                            success = uploader.upload(FmsService.getInstance().getMinRpm(), dcfFilePath);
                            // On a failed upload the downloaded files are kept; they are discarded
                            // only after a success.
                            if (!success) return;

                            // upload is ok, remove the downloaded DCF files
                            dcfFile.discardDownload();
                        } catch (Exception e) {
                            LOG.error("Error while uploading DCF to squarell device", e);
                        }
                        // Every path through an install attempt ends the thread here or earlier;
                        // the loop runs again only while waiting.
                        return;
                    } finally {

                        // leave the squarell device in a known state
                        if (uploader != null) {

                            // Four resets 5 s apart, about 20 s, run only if an upload was
                            // attempted; then the port goes back to the getMinRpm() setting.
                            int cnt = 4;
                            while (cnt > 0) {
                                LOG.info("Resetting Squarell device...");
                                uploader.resetDevice();
                                cnt--;

                                ThreadUtil.sleep(5000);
                            }

                            // close the port and restore the normal baudrate
                            port.close();
                            port.setFlags(FmsService.getInstance().getMinRpm());
                        }

                        // mark we are no longer doing updates
                        updater.currentWorker = null;
                        // If busy was already cleared, as on the disconnected-modem path, totals
                        // are not restored and the source is not resumed.
                        if (updater.isBusy()) {
                            updater.setBusy(false);
                            if (success) updater.resetTotals(fmsSource);
                            fmsSource.resume();
                        }

                        // reset at several baudrates to leave the device in a known state
                        if (!success) updater.resetDeviceAtBaudrates(port);
                    }
                } else {
                    // A getDelay() of 0 makes the next pass install without waiting.
                    delay = updater.getDelay();
                }
            } else delay = -1;
        }
    }

    @Override
    public void setIgnitionState(boolean ignitionState) {
        // The flag is written before notify, so the woken thread reads the new state when it
        // rechecks its wait condition.
        ignition = ignitionState;
        synchronized (lock) {
            lock.notify();
        }
    }
}
