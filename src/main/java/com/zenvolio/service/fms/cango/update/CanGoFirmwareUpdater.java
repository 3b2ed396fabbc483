/*
 * Runs one CanGo firmware update on its own thread: it waits until the ignition has been off for
 * the install delay, then makes sure a checksum-verified update file is on disk and uploads it to
 * the device. run() first reuses a stored file whose MD5 still matches the persisted "cgmd5"
 * value. Otherwise it downloads the file over HTTP, checks it against the Content-MD5 response
 * header and retries up to the manager's limit. Ignition changes arrive from another thread
 * through setIgnitionOn, which wakes the waiting loop through the shared lock. The manager stays
 * blocked while the thread works and is unblocked on every exit.
 */
package com.zenvolio.service.fms.cango.update;

import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceInfo;
import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.cango.CangoProtocol;
import com.zenvolio.service.http.client.HttpClient;
import com.zenvolio.service.http.client.HttpResponse;
import com.zenvolio.service.util.thread.ThreadUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Worker thread created per update; callers construct it with the manager, the connection and the
 * protocol object, start it, and feed ignition changes into setIgnitionOn while it waits.
 */
class CanGoFirmwareUpdater extends Thread {
    /**
     * Monitor shared by run() and setIgnitionOn, so an ignition change can wake the waiting
     * install loop.
     */
    private final Object lock = new Object();

    private CanGoUpdateManager updateContext;
    private byte firmwareType;
    private String squName;
    private StreamConnection deviceConnection;
    private CangoProtocol cangoDevice;
    /**
     * Volatile because setIgnitionOn writes it from another thread and run() reads it outside the
     * lock after waking.
     */
    private volatile boolean ignitionOn;
    /**
     * Wait time in milliseconds before installing; -1 means wait untimed until setIgnitionOn sends
     * a notify.
     */
    private long delay;
    private boolean forceInstall = false;
    private boolean secureMode = false;

    /**
     * Checksum read from the persist service under "cgmd5"; set to null once removeStoredFile
     * clears it, which makes the download branch run.
     */
    private String storedMd5 = null;
    /**
     * Checksum the file is compared against: the stored value at first, then the Content-MD5
     * header of each successful download.
     */
    private String headerMd5 = "";

    /**
     * Stays null until an upload is attempted; the cleanup in run() closes the device connection
     * only when it is set.
     */
    private CanGoFirmwareUploader dcfUploader = null;

    public CanGoFirmwareUpdater(final CanGoUpdateManager context, final byte firm, final String sqName, final StreamConnection conn, final CangoProtocol cango, final long installDelay, final boolean forceInstall) {
        updateContext = context;
        firmwareType = firm;
        squName = sqName;
        deviceConnection = conn;
        cangoDevice = cango;
        delay = installDelay;
        // A delay of -1 starts the thread as if the ignition were on, so run() blocks until it is
        // notified; any other delay starts it as ignition off with a timed wait.
        ignitionOn = installDelay == -1L;
        this.forceInstall = forceInstall;
        // The debug flag is passed to the uploader as its secure-mode argument.
        secureMode = FmsService.getInstance().isEnableDebug();
    }

    public CanGoFirmwareUpdater(final CanGoUpdateManager context, final byte firm, final String sqName, final StreamConnection conn, final CangoProtocol dev, final long installDelay) {
        this(context, firm, sqName, conn, dev, installDelay, false);
    }

    private String getSquFileName() {
        // Form-encodes the name and adds the extension, e.g. "A B" becomes "A+B.squ", so the local
        // file name matches the encoded squ query value.
        return urlEncode(squName) + ".squ";
    }

    private String urlEncode(final String value) {
        return URLEncoder.encode(value);
    }

    @Override
    public void run() {
        // Marks the manager busy before any waiting; every return path below clears this flag
        // again.
        updateContext.setBlocked(true);
        if (!new File(CanGoUpdateManager.updateDir).mkdirs()) {
            CanGoUpdateManager.log.error("Failed to create CanGo updates directory : '" + CanGoUpdateManager.updateDir + "'");
        }
        if (forceInstall) {
            CanGoUpdateManager.log.info("Doing FORCE install of CanGo firmware...");
        }
        while (true) {
            CanGoUpdateManager.log.debug("Waiting for install... (ignitionState: " + ignitionOn + ", delay:" + delay + ")");
            synchronized (lock) {
                // wait for ignition state changed (a delay of -1 waits until notified)
                try {
                    // Untimed wait only while the ignition is on; with the ignition already off
                    // and delay -1 the loop falls through without waiting and arms the timed delay
                    // below.
                    if (delay == -1L) {
                        if (ignitionOn) {
                            lock.wait();
                        }
                    } else {
                        if (delay > 0) {
                            // A notify from setIgnitionOn can end this timed wait before the delay
                            // runs out; the ignitionOn check below then decides what happens next.
                            lock.wait(delay);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Installation starts only when the ignition is still off after a timed wait. E.g.
            // ignition off notifies, delay becomes installDelay, the next pass waits that long,
            // and if the ignition came back on meanwhile delay returns to -1 and the untimed wait
            // starts again.
            if (!ignitionOn) {
                if (delay != -1L) {
                    try {
                        // Connectivity is read once here, so the retry loop below keeps checking
                        // this same snapshot rather than a fresh state.
                        ConnectionState conState = FmsService.getInstance().getAdapterService().getConnectivity();
                        DeviceInfo devInfo = FmsService.getInstance().getAdapterService().getDeviceInfo();

                        //check stored file and file size
                        storedMd5 = (String) FmsService.getInstance().getPersistService().get("cgmd5", false);
                        headerMd5 = storedMd5 == null ? "" : storedMd5;
                        // check stored file
                        String targetFile = CanGoUpdateManager.updateDir + File.separatorChar + getSquFileName();
                        // May delete the persisted checksum, which leaves storedMd5 null and sends
                        // the flow into the download branch below.
                        checkStoredFile(targetFile);

                        File outputFile = new File(targetFile);
                        // The download is skipped when a non-empty file is present, when a
                        // checksum survived checkStoredFile, or when the modem is down; the last
                        // case ends the run instead of installing.
                        if ((outputFile.exists() && outputFile.length() != 0) || storedMd5 != null || !conState.isConnected()) {
                            // file exists, continue with reflashing

                            // error modem not connected
                            if (!conState.isConnected()) {
                                CanGoUpdateManager.log.error("Modem is not connected, update stopped");
                                updateContext.setBlocked(false);
                                return;
                            }
                        } else {
                            // Retry budget from the manager; a failed download or checksum
                            // mismatch uses it up, and reaching the limit resets the version
                            // parameter and stops.
                            int i = updateContext.getMaxRetries();

                            while (i >= 0) {
                                // error modem not connected
                                if (!conState.isConnected()) {
                                    CanGoUpdateManager.log.error("Modem is not connected, update stopped");
                                    updateContext.setBlocked(false);
                                    return;
                                }
                                // retrieve dcf file
                                if (outputFile == null) {
                                    // The finally blocks null this reference after each pass, so a
                                    // fresh File for the same path is built each time round.
                                    outputFile = new File(targetFile);
                                }

                                HttpClient request = null;
                                int httpStatus = 0;
                                HttpResponse resp = null;
                                try {
                                    CanGoUpdateManager.log.debug("Update Url:" + updateContext.getVersion());

                                    // The manager's version value serves as the base URL, with the
                                    // device id and the encoded squ name added as query
                                    // parameters.
                                    String requestUrl = updateContext.getVersion() + "?device=" + devInfo.getDeviceId() + "&squ=" + URLEncoder.encode(squName);

                                    CanGoUpdateManager.log.debug("GET Request = " + requestUrl);
                                    request = new HttpClient(new URL(requestUrl));
                                    resp = request.getStream(false);
                                    httpStatus = resp.getStatusCode();
                                    if (resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                        // The header value replaces the stored checksum and is
                                        // what the downloaded file is checked against further
                                        // down.
                                        headerMd5 = resp.getHeader("Content-MD5");

                                        long stamp = Clock.currentTimeMillis();
                                        InputStream httpStream = null;
                                        OutputStream dcfStream = null;
                                        try {
                                            httpStream = resp.getContent();
                                            dcfStream = new FileOutputStream(outputFile);
                                            byte[] buf = new byte[256];
                                            int siz = 0;
                                            int fileSize = 0;
                                            while (true) {
                                                try {
                                                    // Copies in 256-byte chunks; a read of zero bytes
                                                    // writes nothing and keeps the last-data timestamp
                                                    // unchanged.
                                                    siz = httpStream.read(buf);
                                                    if (siz < 0) {
                                                        break;
                                                    }

                                                    if (siz > 0) {
                                                        stamp = Clock.currentTimeMillis();
                                                        dcfStream.write(buf, 0, siz);
                                                        fileSize += siz;
                                                    }
                                                } catch (InterruptedIOException riie) {
                                                    // Read timeouts are tolerated while data keeps
                                                    // coming: a timeout 59 seconds after the last chunk
                                                    // just reads again, one after 61 seconds aborts the
                                                    // download with an IOException.
                                                    if (Clock.currentTimeMillis() - stamp > 60000L) {
                                                        CanGoUpdateManager.log.debug("Got an InterruptedIOException, not waiting anymore, haven't received data for 60 seconds");
                                                        throw new IOException("Content was not read completely, haven't received data for 60 seconds");
                                                    }
                                                }
                                            }
                                            dcfStream.flush();
                                            // The header checksum is persisted right after the
                                            // flush, before the empty-file check, so the next run
                                            // can verify the file against it.
                                            FmsService.getInstance().getPersistService().put("cgmd5", headerMd5, false);

                                            if (fileSize == 0) {
                                                throw new Exception("Transferred provisioning file is empty. Retry download");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CanGoUpdateManager.log.error("Error while persisting update file, retrying download!", e);

                                            // Closing here and nulling the stream keeps the
                                            // finally block from closing it a second time.
                                            if (e instanceof IOException && dcfStream != null) {
                                                try {
                                                    dcfStream.close();
                                                    dcfStream = null;
                                                } catch (Exception ex) {
                                                    CanGoUpdateManager.log.error("Error while persisting update file stream", ex);
                                                }
                                            }
                                            // The continue below skips the decrement at the loop
                                            // end, so each failure costs one step. With a limit of
                                            // 3: i goes 3 to 2, 2 to 1, 1 to 0, and then i - 1 < 0
                                            // ends the install after three failed downloads.
                                            i--;

                                            if (i - 1 < 0) {
                                                CanGoUpdateManager.log.error("Error while persisting update file, still don't match after 3 retries, stopping install");
                                                FmsService.getInstance().resetVersionParam(firmwareType);
                                                updateContext.setBlocked(false);
                                                return;
                                            }
                                            continue;
                                        } finally {
                                            if (httpStream != null) {
                                                try {
                                                    httpStream.close();
                                                } catch (Exception e2) {
                                                }
                                            }

                                            if (dcfStream != null) {
                                                try {
                                                    dcfStream.close();
                                                } catch (Exception e) {
                                                    CanGoUpdateManager.log.error("Error while closing UPD file stream", e);
                                                }
                                            }

                                            if (outputFile != null) {
                                                // Clears the reference so the next pass builds a new
                                                // File; the file on disk is left alone.
                                                outputFile = null;
                                            }
                                        }
                                    } else if (httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                                        CanGoUpdateManager.log.error("UPD file not found, server responded with 404");
                                        // A 404 is final: the version parameter is reset and no
                                        // retry is made.
                                        FmsService.getInstance().resetVersionParam(firmwareType);
                                        updateContext.setBlocked(false);
                                        return;
                                    } else {
                                        CanGoUpdateManager.log.error("Retrieving of UPD file failed, server repsonded with: " + httpStatus);
                                    }

                                    // Also runs after other status codes, so a file already on
                                    // disk that matches the current checksum still ends the loop
                                    // successfully.
                                    if (md5Matches(targetFile, headerMd5)) {
                                        break;
                                    }
                                    // With a limit of 3, mismatches leave i at 3, then 2, then 1,
                                    // where i - 1 reaches 0 and the install stops after three
                                    // attempts.
                                    if (i - 1 <= 0) {
                                        CanGoUpdateManager.log.error("MD5 checksum of file and response header still don't match after 3 retries, stopping install");
                                        FmsService.getInstance().resetVersionParam(firmwareType);
                                        updateContext.setBlocked(false);
                                        return;
                                    }
                                    CanGoUpdateManager.log.error("MD5 checksum of file and response header don't match, retrying download!");
                                } catch (Exception e) {
                                    // URL and request errors land here and fall through to the
                                    // decrement below; if every pass ends here the loop runs out
                                    // with i below zero.
                                    CanGoUpdateManager.log.error("Error while retrieving UPD file from provisioning", e);
                                } finally {
                                    if (request != null) {
                                        // Hands the response back to the client whatever the
                                        // outcome, including when resp is still null.
                                        request.release(resp);
                                    }
                                    if (outputFile != null) {
                                        outputFile = null;
                                    }
                                }
                                i--;
                            }
                            if (i < 0) {
                                CanGoUpdateManager.log.error("Retrieving of UPD file failed after all retries, stopping install");
                                FmsService.getInstance().resetVersionParam(firmwareType);
                                updateContext.setBlocked(false);
                                return;
                            }
                        }

                        // check if we are still able to perform update
                        // if not we just keep the state for later
                        if (updateContext.isBlocked() && cangoDevice.pause()) {
                            // wait ten seconds to recover from possible communication errors
                            ThreadUtil.sleep(10 * 1000);

                            // Assigning the uploader here is what makes the cleanup close the
                            // device connection afterwards.
                            dcfUploader = new CanGoFirmwareUploader(deviceConnection, targetFile, secureMode, forceInstall);
                            setPriority(updateContext.getPriority());
                            try {
                                if (dcfUploader.upload()) {
                                    // A successful upload clears the stored checksum; on failure
                                    // the device is sent the "#reset" command line instead and the
                                    // checksum stays.
                                    removeStoredFile();
                                } else {
                                    deviceConnection.getOutputStream().write(("#reset\r\n").getBytes());
                                }
                            } catch (Exception e) {
                                CanGoUpdateManager.log.error("Error while uploading DCF to squarell device", e);
                            }
                        }
                        return;
                    } finally {
                        // This finally runs on every exit of the try, including the early returns
                        // above; those returns already unblock the manager, so resume() is called
                        // only on paths that left it blocked.
                        if (dcfUploader != null) {
                            deviceConnection.close();
                            deviceConnection.setFlags(FmsService.getInstance().getMinRpm());
                        }
                        // Clears the manager's reference to this worker before the thread ends.
                        updateContext.worker = null;
                        if (updateContext.isBlocked()) {
                            updateContext.setBlocked(false);
                            cangoDevice.resume();
                        }
                    }
                } else {
                    // Ignition is off but no timed wait has run yet, so arm the manager's install
                    // delay and loop back to wait for it.
                    delay = updateContext.installDelay;
                }
            } else {
                // Ignition came back on, so fall back to the untimed wait.
                delay = -1L;
            }
        }
    }

    /**
     * Drops the stored checksum when it is missing, when the file on disk no longer matches it, or
     * when the manager reports suspended; the second and third checks can both fire in one call.
     */
    private void checkStoredFile(final String targetFile) {
        CanGoUpdateManager.log.debug("storedMd5Sum: " + storedMd5);
        if (storedMd5 != null) {
            // check md5 checksum of file if we have one stored
            if (!md5Matches(targetFile, headerMd5)) {
                CanGoUpdateManager.log.error("MD5 checksum of file doesn't match, removing failed download");
                removeStoredFile();
            }
            if (updateContext.isSuspended()) {
                CanGoUpdateManager.log.error("Device has stored DCF file, removing for force install");
                removeStoredFile();
            }
        } else {
            CanGoUpdateManager.log.error("No MD5 checksum for persisted dcf file, removing failed download");
            removeStoredFile();
        }
    }

    /**
     * Clears both the persisted and the in-memory checksum and calls the manager's
     * deleteOldUpdates.
     */
    private void removeStoredFile() {
        FmsService.getInstance().getPersistService().delete("cgmd5");
        storedMd5 = null;
        updateContext.deleteOldUpdates();
    }

    /**
     * Returns false when the file is missing, the sums differ or reading fails, including an
     * exception from a null expected value, because the catch turns it into false.
     */
    private boolean md5Matches(final String targetFile, final String storedMd5Sum) {

        File dcfFile = new File(targetFile);
        if (!dcfFile.exists()) {
            return false;
        }
        CanGoUpdateManager.log.info("Check MD5 sum (" + storedMd5Sum + ") for file: " + dcfFile.getAbsolutePath());
        DigestInputStream digestIn = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digestIn = new DigestInputStream(new FileInputStream(dcfFile), md5);

            // read through whole file
            int len = 512;
            byte[] input = new byte[len];
            // The loop body is empty because DigestInputStream feeds each byte it reads into the
            // digest.
            while (digestIn.read(input, 0, len) != -1) {
            }
            digestIn.close();

            // get digest
            StringBuffer calculatedMd5Sum = new StringBuffer();
            byte[] digest = md5.digest();
            for (int i = 0; i < digest.length; i++) {
                // Pads each byte to two hex digits, e.g. 0x0a gives "0a" and 0xab gives "ab", so
                // the result is always 32 characters for the 16-byte MD5.
                if ((digest[i] & 0xff) < 0x10) {
                    calculatedMd5Sum.append("0");
                    calculatedMd5Sum.append(Integer.toHexString(digest[i] & 0xff));
                } else {
                    calculatedMd5Sum.append(Integer.toHexString(digest[i] & 0xff));
                }
            }

            final String calcMd5Sum = calculatedMd5Sum.toString().toLowerCase();
            CanGoUpdateManager.log.info("Result MD5 sum (" + calcMd5Sum + ") for file: " + dcfFile.getAbsolutePath());

            // Comparison ignores case, so an upper-case hex header value still matches.
            if (storedMd5Sum.toLowerCase().equals(calcMd5Sum)) {
                return true;
            }
        } catch (Exception e) {
            CanGoUpdateManager.log.error("Error while reading file for MD5 compare", e);
        } finally {
            if (digestIn != null) {
                try {
                    digestIn.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public void setIgnitionOn(final boolean on) {
        // The flag is written before the notify so the woken loop reads the new value; the notify
        // ends both the untimed and the timed wait.
        ignitionOn = on;
        synchronized (lock) {
            lock.notify();
        }
    }

    public static final byte[] computeMd5(final byte[] data) throws NoSuchAlgorithmException {
        // Returns the raw 16-byte digest of the data, not the hex string form used by md5Matches.
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
