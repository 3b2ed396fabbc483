/*
 * Keeps captured files in on-disk stores and uploads them in the background. Each store is a
 * directory under STORES_DIR holding files named type_timestamp.ext. Progress is recorded as empty
 * marker files in STATES_DIR: storeId.state for a store and storeId-filename.state for each file,
 * so it survives restarts. A session opened by startCapture sets currentStore and a listener, and
 * addFileToStore and removeCapture act on that store. closeStore writes the closed marker,
 * optionally merging images into PDFs first, and wakes the upload thread. That thread, started by
 * start, sends each unsent file over HTTP, marks it sent and then deletes the store with its
 * markers.
 */
package com.zenvolio.service.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.implementations.AndroidDevice;
import com.zenvolio.service.capture.views.CapturePictureToGallery;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.pdf.PdfDocuments;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.ServiceComponent;
import com.lowagie.text.Document;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as a configuration observer, as a service that depends on DeviceAdapter, and as the
 * Runnable body of the upload thread created in start.
 */
public class CaptureController implements ConfigurationObserver, ServiceComponent, Runnable {

    /**
     * Keys looked up in the map passed to configurationUpdated; each key fills the field of the
     * matching name.
     */
    private static final String PARAM_ENABLED = "paramEnabled";
    private static final String PARAM_POST_URL = "paramPostURL";
    private static final String PARAM_RETRY_INTERVAL = "paramRetryInterval";
    private static final String PARAM_MAXIMUM_WIDTH = "paramMaximumWidth";
    private static final String PARAM_MAXIMUM_HEIGHT = "paramMaximumHeight";
    private static final String PARAM_PICTURE_COMPRESSION_PERCENTAGE = "paramPictureCompressionPercentage";
    private static final String PARAM_CREATE_PDF_FROM_SCAN_IMAGES = "paramCreatePdfFromScanImages";
    private static final String PARAM_CREATE_PDF_FROM_PICTURES = "paramCreatePdfFromPictures";
    private static final String PARAM_CREATE_PDF_FROM_DOCUMENTS = "paramCreatePdfFromDocuments";
    private static final String PARAM_CREATE_SINGLE_PDF_FOR_EACH_PICTURE = "paramCreateSinglePdfForEachPicture";
    private static final String PARAM_SIGNATURE_TRANSPARENT = "paramSignatureTransparent";
    private static final String PARAM_ADD_SIGNATURES_TO_PDF = "paramAddSignaturesToPdf";
    private static final String PARAM_PICTURE_RETENTION_PERIOD = "paramPictureRetentionPeriod";
    private static final String PARAM_ROTATE_PICTURE = "paramRotatePicture";
    private static final String PARAM_CAMSCANNER_API_KEY = "paramCamscannerAPIKey";

    /**
     * Suffixes of marker file names in STATES_DIR: a store gets closed and then sending, and each
     * of its files gets sending and then sent.
     */
    private static final String STATE_CLOSED = "closed";
    private static final String STATE_SENDING = "sending";
    private static final String STATE_SENT = "sent";

    private static final Logger LOGGER = LogManager.createLogger("capture.CaptureController");

    /**
     * Shared by all instances; the static block below fills them at class load under the app files
     * directory, creating any directory that is missing.
     */
    public static File STORES_DIR = null;
    public static File STATES_DIR = null;
    /**
     * IMPORT_DIR holds the temporary output.pdf built by createPdfForStore and is emptied by
     * purgeOldPictures when start runs.
     */
    public static File IMPORT_DIR = null;

    static {
        STORES_DIR = new File(FileUtil.getAppFilesDirectory(), "/capture/stores/");
        if (!STORES_DIR.exists()) {
            STORES_DIR.mkdirs();
        }
        STATES_DIR = new File(FileUtil.getAppFilesDirectory(), "/capture/states/");
        if (!STATES_DIR.exists()) {
            STATES_DIR.mkdirs();
        }
        IMPORT_DIR = new File(FileUtil.getAppFilesDirectory(), "/capture/import/");
        if (!IMPORT_DIR.exists()) {
            IMPORT_DIR.mkdirs();
        }
    }

    private boolean enabled;
    private String postUrl;
    /**
     * Milliseconds that run sleeps after three failed uploads in a row of one file; it stays 0
     * until configured, so retries then continue without pause.
     */
    private long retryInterval;

    /**
     * Defaults used until configurationUpdated overrides them; here they are only exposed through
     * getters.
     */
    private int maximumWidth = 1600;
    private int maximumHeight = 1600;
    private int pictureCompressionPercentage = 60;

    private boolean createPdfFromScanImages;
    private boolean createPdfFromPictures;
    private boolean createPdfFromDocuments;
    private boolean createSinglePdfForEachPicture;
    private boolean signatureTransparent;
    private boolean addSignaturesToPdf;
    private boolean rotatePicture;
    /**
     * Age limit in days for gallery pictures; purgeOldPictures reads it only when start runs, so a
     * later change takes effect at the next start.
     */
    private int pictureRetentionPeriod = 60;

    private String camscannerApiKey = "";

    /**
     * Taken from the DeviceAdapter in start; isUploadReady checks it on Android devices.
     */
    private ConnectionState connectionChecker;
    /**
     * Together with currentStore this describes the open capture session: startCapture sets both,
     * and onCaptureCompleted or onCaptureCancelled clears them.
     */
    private CaptureListener captureListener;

    /**
     * Target store for addFileToStore, removeCapture and the notify methods; createPdfForStore
     * also sets it for the duration of a merge and resets it to null afterwards.
     */
    private String currentStore;

    /**
     * Also used as the monitor object: closeStore calls notify on it and run waits on it for up to
     * 5 seconds.
     */
    private Thread uploadThread;
    private Context context;

    private FWController controller;
    private StateManager stateManager;
    private DeviceAdapter deviceAdapter;

    public CaptureController() {
    }

    @Override
    public String getServiceId() {
        return CaptureController.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        return new String[] { DeviceAdapter.class.getName() };
    }

    /**
     * Wires the dependencies, cleans old files, then starts uploading. A DeviceAdapter must be
     * among the dependencies, otherwise the getConnectivity call throws NullPointerException.
     */
    @Override
    public void start(ServiceComponent[] dependencies, Context context) {
        this.context = context;
        controller = FWController.getInstance();
        stateManager = controller.getStateManager();

        // If several DeviceAdapter instances are passed, the last one in the array is kept.
        for (ServiceComponent component : dependencies) {
            if (component instanceof DeviceAdapter) {
                deviceAdapter = (DeviceAdapter) component;
            }
        }

        connectionChecker = deviceAdapter.getConnectivity();

        // Runs before the upload thread starts, so IMPORT_DIR is empty before any PDF merge can
        // write there.
        purgeOldPictures();

        logFilesRecursively(STORES_DIR);
        logFilesRecursively(STATES_DIR);
        logFilesRecursively(IMPORT_DIR);

        // Started last so that run sees connectionChecker, stateManager and deviceAdapter already
        // set.
        uploadThread = new Thread(this, "CAPTURE_UPLOAD");
        uploadThread.start();
    }

    /**
     * Every key is optional: an absent key leaves its field unchanged, so a partial map updates
     * only what it contains. Boolean.valueOf gives true only for "true" in any case and false for
     * anything else. Numbers go through parseLong or parseInt, so a non-numeric value throws
     * NumberFormatException; fields handled earlier in this method are then already updated and
     * later ones are not.
     */
    @Override
    public void configurationUpdated(Map data) {
        String paramEnabled = (String) data.get(PARAM_ENABLED);
        if (paramEnabled != null) {
            enabled = Boolean.valueOf(paramEnabled).booleanValue();
        }
        String paramPostURL = (String) data.get(PARAM_POST_URL);
        if (paramPostURL != null) {
            postUrl = paramPostURL;
        }
        String paramRetryInterval = (String) data.get(PARAM_RETRY_INTERVAL);
        if (paramRetryInterval != null) {
            retryInterval = Long.parseLong(paramRetryInterval);
        }
        String paramMaximumWidth = (String) data.get(PARAM_MAXIMUM_WIDTH);
        if (paramMaximumWidth != null) {
            maximumWidth = Integer.parseInt(paramMaximumWidth);
        }
        String paramMaximumHeight = (String) data.get(PARAM_MAXIMUM_HEIGHT);
        if (paramMaximumHeight != null) {
            maximumHeight = Integer.parseInt(paramMaximumHeight);
        }
        String paramPictureCompressionPercentage = (String) data.get(PARAM_PICTURE_COMPRESSION_PERCENTAGE);
        if (paramPictureCompressionPercentage != null) {
            pictureCompressionPercentage = Integer.parseInt(paramPictureCompressionPercentage);
        }
        String paramCreatePdfFromScanImages = (String) data.get(PARAM_CREATE_PDF_FROM_SCAN_IMAGES);
        if (paramCreatePdfFromScanImages != null) {
            createPdfFromScanImages = Boolean.valueOf(paramCreatePdfFromScanImages).booleanValue();
        }
        String paramCreatePdfFromPictures = (String) data.get(PARAM_CREATE_PDF_FROM_PICTURES);
        if (paramCreatePdfFromPictures != null) {
            createPdfFromPictures = Boolean.valueOf(paramCreatePdfFromPictures).booleanValue();
        }
        String paramCreatePdfFromDocuments = (String) data.get(PARAM_CREATE_PDF_FROM_DOCUMENTS);
        if (paramCreatePdfFromDocuments != null) {
            createPdfFromDocuments = Boolean.valueOf(paramCreatePdfFromDocuments).booleanValue();
        }
        String paramCreateSinglePdfForEachPicture = (String) data.get(PARAM_CREATE_SINGLE_PDF_FOR_EACH_PICTURE);
        if (paramCreateSinglePdfForEachPicture != null) {
            createSinglePdfForEachPicture = Boolean.valueOf(paramCreateSinglePdfForEachPicture).booleanValue();
        }
        String paramSignatureTransparent = (String) data.get(PARAM_SIGNATURE_TRANSPARENT);
        if (paramSignatureTransparent != null) {
            this.signatureTransparent = Boolean.valueOf(paramSignatureTransparent).booleanValue();
        }
        String paramAddSignaturesToPdf = (String) data.get(PARAM_ADD_SIGNATURES_TO_PDF);
        if (paramAddSignaturesToPdf != null) {
            this.addSignaturesToPdf = Boolean.valueOf(paramAddSignaturesToPdf).booleanValue();
        }
        String paramPictureRetentionPeriod = (String) data.get(PARAM_PICTURE_RETENTION_PERIOD);
        if (paramPictureRetentionPeriod != null) {
            pictureRetentionPeriod = Integer.parseInt(paramPictureRetentionPeriod);
        }
        String paramRotatePicture = (String) data.get(PARAM_ROTATE_PICTURE);
        if (paramRotatePicture != null) {
            this.rotatePicture = Boolean.valueOf(paramRotatePicture).booleanValue();
        }
        String paramCamscannerApiKey = (String) data.get(PARAM_CAMSCANNER_API_KEY);
        if (paramCamscannerApiKey != null) {
            camscannerApiKey = paramCamscannerApiKey;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public int getPictureCompressionPercentage() {
        return pictureCompressionPercentage;
    }

    public boolean isCreatePdfFromScanImages() {
        return createPdfFromScanImages;
    }

    public boolean isCreatePdfFromPictures() {
        return createPdfFromPictures;
    }

    public boolean isCreatePdfFromDocuments() {
        return createPdfFromDocuments;
    }

    public boolean isCreateSinglePdfForEachPicture() {
        return createSinglePdfForEachPicture;
    }

    public boolean isSignatureTransparent() {
        return signatureTransparent;
    }

    public boolean isAddSignaturesToPdf() {
        return addSignaturesToPdf;
    }

    public boolean isRotatePicture() {
        return rotatePicture;
    }

    public String getCamscannerApiKey() {
        return camscannerApiKey;
    }

    /**
     * Returns null rather than an empty list when STORES_DIR is empty or cannot be listed; each
     * entry is a file name taken as a store id.
     */
    private List listStoreIds() {
        List result = null;
        File[] files = STORES_DIR.listFiles();
        if ((files != null) && (files.length > 0)) {
            result = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                result.add(files[i].getName());
            }
        }
        return result;
    }

    /**
     * Builds a Capture from each file name: the part before the first dot is split on underscores,
     * the first token being the type and the second the timestamp. For example "0_12345.jpg" gives
     * type 0 and timestamp "12345". Returns null for a null id, a missing store or an empty
     * directory.
     */
    public List listCaptures(String storeId) {
        if (storeId == null) {
            return null;
        }
        List result = null;
        File directory = getExistingStoreDirectory(storeId);
        if (directory == null) {
            LOGGER.warn("Capture store id does not exist : " + storeId);
            return null;
        }
        LOGGER.debug("Getting files from store : " + storeId);
        File[] files = directory.listFiles();
        if ((files != null) && (files.length > 0)) {
            result = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                name = name.substring(0, name.indexOf('.'));
                LOGGER.debug("Found file : " + file.getName() + " ; without extension : " + name);
                StringTokenizer tok = new StringTokenizer(name, "_");
                while (tok.hasMoreElements()) {
                    try {
                        // A type that is not a number is logged, and the listing goes on instead
                        // of failing.
                        int type = Integer.parseInt(tok.nextToken());
                        String ts = tok.nextToken();

                        result.add(new Capture(storeId, ts, type, file.getName(), file.getAbsolutePath()));
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Capture type could not be parsed correctly for file : " + file.getName());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves a file into the current session's store by copying it and then deleting the source; a
     * copy failure returns false and keeps the source. The new name keeps everything from the
     * first dot of the source name, so "scan.tar.gz" added as type 2 becomes "2_<now>.tar.gz".
     * Files are refused once the store has its closed marker.
     */
    public boolean addFileToStore(int type, File file) {
        if ((file == null) || (!file.exists())) {
            LOGGER.warn("File does not exist : " + file);
            return false;
        }
        if (hasStateFile(currentStore, STATE_CLOSED)) {
            LOGGER.warn("Unable to add files to already closed store");
            return false;
        }
        String extension = file.getName().substring(file.getName().indexOf('.'));
        // The type_timestamp prefix is what listCaptures parses back into a Capture.
        File f = new File(STORES_DIR.getAbsolutePath() + File.separatorChar + currentStore + File.separatorChar + type + "_" + Clock.now() + extension);
        try {
            FileUtil.copyFile(file, f);
            file.delete();
        } catch (IOException e) {
            LOGGER.warn("Unable to move file to the store directory : " + file.getName() + " => " + f.getAbsolutePath());
            return false;
        }
        return true;
    }

    /**
     * Deletes one capture file from disk; it is refused once the current session's store carries
     * the closed marker, and returns false when the file is already gone.
     */
    public boolean removeCapture(Capture c) {
        if (c == null) {
            return false;
        }
        File f = new File(c.getAbsolutePath());
        if (!f.exists()) {
            return false;
        }
        if (hasStateFile(currentStore, STATE_CLOSED)) {
            LOGGER.warn("Unable to remove files to already closed store");
            return false;
        }
        LOGGER.debug("Removing file : " + f.getName() + " from store : " + currentStore);
        if (!f.delete()) {
            LOGGER.warn("Failed to remove file : " + f.getName());
            return false;
        }
        return true;
    }

    /**
     * Deletes the files directly inside the store directory and then the directory itself. Next it
     * deletes every marker whose name starts with the store id followed by "." or "-", which
     * removes both the store marker and the per-file markers. Any non-null id returns true, even
     * when some deletions fail.
     */
    public boolean removeStore(String storeId) {
        if (storeId == null) {
            return false;
        }
        File directory = getExistingStoreDirectory(storeId);
        if (directory == null) {
            LOGGER.debug("Unable to remove store because store does not exist : " + storeId);
        } else {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    LOGGER.debug("Removing file : " + f.getName() + " from store : " + storeId);
                    if (!f.delete()) {
                        LOGGER.warn("Failed to remove file : " + f.getName());
                    }
                }
            }
            LOGGER.debug("Removing store : " + storeId);
            if (!directory.delete()) {
                LOGGER.warn("Failed to remove store : " + storeId);
            }
        }
        File[] states = STATES_DIR.listFiles();
        if (states != null) {
            for (int i = 0; i < states.length; i++) {
                File state = states[i];
                if ((state.getName().startsWith(storeId + ".")) || (state.getName().startsWith(storeId + "-"))) {
                    LOGGER.debug("Removing file : " + state.getName() + " from states");
                    state.delete();
                }
            }
        }
        return true;
    }

    /**
     * Closing makes a store eligible for upload. The closed marker is written only for an existing
     * store that is not yet closed. uploadThread must already exist, so start has to be called
     * first.
     */
    public boolean closeStore(String storeId) {
        if (storeId == null) {
            return false;
        }
        // Merging is triggered by the picture or document flag; the signature flag alone does not
        // start it.
        if ((isCreatePdfFromPictures()) || (isCreatePdfFromDocuments())) {
            createPdfForStore(storeId);
        }
        File directory = getExistingStoreDirectory(storeId);
        if (directory == null) {
            LOGGER.debug("Unable to close store because store does not exist : " + storeId);
            return false;
        }
        if (hasStateFile(storeId, STATE_CLOSED)) {
            LOGGER.warn("Store already closed : " + storeId);
            return false;
        }
        boolean closed = createStateFile(storeId, STATE_CLOSED);
        // Object.notify requires holding the monitor, hence the synchronized block; it wakes run
        // from its timed wait so it does not idle for up to 5 seconds.
        synchronized (uploadThread) {
            uploadThread.notify();
        }
        return closed;
    }

    /**
     * Ends the session without touching any files, so the store stays on disk until it is closed
     * or removed.
     */
    public void onCaptureCompleted() {
        LOGGER.debug("Capture completed");
        captureListener = null;
        currentStore = null;
    }

    /**
     * Reports currentStore to the session listener; outside a session this does nothing.
     */
    public void notifyCaptureFinished() {
        if (captureListener == null) {
            return;
        }
        captureListener.onCaptureAdded(currentStore);
    }

    /**
     * Tells the listener of the running capture session that captures of its store were removed.
     */
    public void notifyCapturesChanged() {
        if (captureListener == null) {
            return;
        }
        captureListener.onCaptureRemoved(currentStore);
    }

    /**
     * On cancel, a store that holds no captures is deleted together with its markers, while a
     * store with captures is kept. When no listener is set the method returns early and
     * currentStore is left as it was.
     */
    public void onCaptureCancelled() {
        LOGGER.debug("Capture cancelled");
        if (captureListener == null) {
            return;
        }
        List captures = listCaptures(currentStore);
        if ((captures == null) || (captures.isEmpty())) {
            removeStore(currentStore);
        }
        captureListener = null;
        currentStore = null;
    }

    /**
     * Builds the path only, without checking the disk, so it never returns null;
     * getExistingStoreDirectory below returns null for a missing directory.
     */
    private File getStoreDirectory(String storeId) {
        return new File(STORES_DIR, storeId);
    }

    private File getExistingStoreDirectory(String storeId) {
        File result = new File(STORES_DIR, storeId);
        if (!result.exists()) {
            return null;
        }
        return result;
    }

    /**
     * Writes the store marker at STATES_DIR/storeId.state, for example "_12345.closed". An
     * existing marker counts as success, so repeated calls are harmless.
     */
    private boolean createStateFile(String storeId, String state) {
        File f = new File(STATES_DIR, storeId + "." + state);
        if (!f.exists()) {
            try {
                return f.createNewFile();
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    private boolean markCapture(Capture capture, String state) {
        if (capture == null) {
            return false;
        }
        return createCaptureStateFile(capture.getStoreId(), capture.getFilename(), state);
    }

    /**
     * Per-file marker, for example store "_12345" and file "0_67890.jpg" in state sent give
     * "_12345-0_67890.jpg.sent".
     */
    private boolean createCaptureStateFile(String storeId, String filename, String state) {
        File f = new File(STATES_DIR, storeId + "-" + filename + "." + state);
        if (!f.exists()) {
            try {
                return f.createNewFile();
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    private boolean hasStateFile(String storeId, String state) {
        File f = new File(STATES_DIR, storeId + "." + state);
        return f.exists();
    }

    private boolean hasCaptureState(Capture capture, String state) {
        if (capture == null) {
            return false;
        }
        return hasCaptureStateFile(capture.getStoreId(), capture.getFilename(), state);
    }

    private boolean hasCaptureStateFile(String storeId, String filename, String state) {
        File f = new File(STATES_DIR, storeId + "-" + filename + "." + state);
        return f.exists();
    }

    /**
     * Returns the first store carrying the given marker in the order File.listFiles yields them,
     * which that API does not define, or null when none does.
     */
    private String findStoreInState(String state) {
        List storeIds = listStoreIds();
        if ((storeIds != null) && (!storeIds.isEmpty())) {
            Iterator iterator = storeIds.iterator();
            while (iterator.hasNext()) {
                String storeId = (String) iterator.next();
                if (hasStateFile(storeId, state)) {
                    return storeId;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first capture in list order that carries the given per-file marker, or null.
     */
    private Capture findCaptureInState(List captures, String state) {
        if (captures == null) {
            return null;
        }
        Iterator iterator = captures.iterator();
        while (iterator.hasNext()) {
            Capture capture = (Capture) iterator.next();
            if (hasCaptureState(capture, state)) {
                return capture;
            }
        }
        return null;
    }

    private void createPdfForStore(String storeId) {
        // Merge the store's pictures, signatures and scanned documents into PDF files
        // and delete the merged files from the store.
        List captures = listCaptures(storeId);
        // addFileToStore and removeCapture work on currentStore, so it is pointed at this store to
        // make the merged PDFs land here; it is reset to null at the end.
        currentStore = storeId;
        Document document = null;
        if ((captures != null) && (!captures.isEmpty())) {
            try {
                // Every PDF is written to the same IMPORT_DIR/output.pdf; addFileToStore then
                // copies it into the store as type 3 and deletes it, which frees the path for the
                // next PDF.
                File pdf = new File(IMPORT_DIR, "output.pdf");
                String path = pdf.getAbsolutePath();
                Iterator iterator = captures.iterator();
                while (iterator.hasNext()) {
                    Capture capture = (Capture) iterator.next();

                    // Types: 0 = picture, 1 = signature, 4 = scanned document.
                    if ((capture.getType() == 0 && isCreatePdfFromPictures())
                            || (capture.getType() == 1 && isAddSignaturesToPdf())
                            || (capture.getType() == 4 && isCreatePdfFromDocuments())) {

                        // The document is opened only at the first matching capture, so a store
                        // with no matching files produces no PDF.
                        if (document == null) {
                            document = PdfDocuments.createDocument(path);
                        }
                        PdfDocuments.addImagePage(document, capture.getAbsolutePath());
                        // The source image is removed as soon as its page is added, so a later
                        // listing sees only the PDF.
                        removeCapture(capture);
                        // In single-PDF mode each image is closed and stored as its own type-3
                        // PDF; otherwise all pages go into one document that is stored after the
                        // loop.
                        if (isCreateSinglePdfForEachPicture()) {
                            PdfDocuments.closeDocument(document);
                            document = null;
                            addFileToStore(3, new File(path));
                            pdf = new File(IMPORT_DIR, "output.pdf");
                            path = pdf.getAbsolutePath();
                        }
                    }
                }
                if (document != null) {
                    PdfDocuments.closeDocument(document);
                    addFileToStore(3, new File(path));
                }
            } catch (Exception e) {
                LOGGER.error("Error while creating PDF : " + e.getMessage(), e);
                if (document != null) {
                    try {
                        PdfDocuments.closeDocument(document);
                    } catch (Exception ce) {
                        LOGGER.error(ce.getMessage(), ce);
                    }
                }
            }
        }

        currentStore = null;
    }

    /**
     * Opens a session. A null storeId creates a new store named "_" plus the current time, for
     * example "_12345"; the leading underscore later makes sendCapture send "ANS" instead of
     * "MSG". An existing store is reused unless it carries the closed marker. A failed mkdirs
     * returns false. An already active session or a null listener is only logged, and the new
     * listener replaces the old one.
     */
    public boolean startCapture(String storeId, CaptureListener listener) {
        if ((listener == null) || (captureListener != null)) {
            LOGGER.warn("Capture was already in progress.. this should not happen");
        }
        captureListener = listener;
        if (storeId != null) {
            File directory = getStoreDirectory(storeId);
            if (directory == null) {
                LOGGER.warn("Capture store id does not exist : " + storeId);
                return false;
            }
            if (hasStateFile(storeId, STATE_CLOSED)) {
                LOGGER.warn("Store already closed, unable to add files : " + storeId);
                return false;
            }
        }
        if (storeId == null) {
            storeId = "_" + Clock.now();
            LOGGER.info("Generated new store id : " + storeId);
        }
        currentStore = storeId;
        File newStoreDir = new File(STORES_DIR, storeId);
        if (newStoreDir.exists()) {
            // Nothing to do
        } else {
            if (!newStoreDir.mkdirs()) {
                // Directory could not be created, bail out..
                return false;
            }
        }
        // Tells the listener which store id is in use, which is how a caller learns a generated
        // id.
        if (captureListener != null) {
            captureListener.onCaptureAdded(storeId);
        }

        return true;
    }

    /**
     * Uploads one file to postUrl with extra form parameters. The index and count go along only
     * when the store holds more than one capture. On devices that are not Android it returns false
     * without uploading while the state manager is not ready, and run counts that as a failed
     * attempt.
     */
    private boolean sendCapture(Capture capture, int rIdx, int rUpl) {
        Map additionalParams = new HashMap();
        if (rUpl > 1) {
            additionalParams.put("bep-ridx", rIdx + "");
            additionalParams.put("bep-rupl", rUpl + "");
        }
        String deviceId = "";
        // On Android the device id is prefixed "IMEI_" or "ANDROID_" according to isImeiAvailable;
        // otherwise the remote serial with an "IMEI_" prefix is used.
        if (FWController.getInstance().isAndroidDevice()) {
            AndroidDevice currentDevice = (AndroidDevice) FWController.getInstance().getDeviceAdapter().getDeviceInfo();
            if (currentDevice.isImeiAvailable()) {
                deviceId += "IMEI_";
            } else {
                deviceId += "ANDROID_";
            }
            deviceId += deviceAdapter.getDeviceInfo().getDeviceId();
        } else {
            if ((!stateManager.isReady()) || (stateManager.getRemoteSerial() == null)) {
                return false;
            }
            deviceId = "IMEI_" + stateManager.getRemoteSerial();
        }
        additionalParams.put("bep-tro", deviceId);

        // Maps type to upload type: 0, 1 and 4 give IMG; 3 gives PDF for a ".pdf" name and IMG
        // otherwise; 2 gives BIN; 5 gives TXT for ".txt" or ".json", CSV for ".csv" and BIN
        // otherwise; any other type sends an empty string. The suffix checks are case-sensitive,
        // so "x.PDF" of type 3 is sent as IMG.
        String uploadType = "";
        if ((capture.getType() == 0) || (capture.getType() == 1) || (capture.getType() == 4)) {
            uploadType += "IMG";
        } else if (capture.getType() == 3) {
            if (capture.getFilename().endsWith(".pdf")) {
                uploadType += "PDF";
            } else {
                uploadType += "IMG";
            }
        } else if (capture.getType() == 2) {
            uploadType += "BIN";
        } else if (capture.getType() == 5) {
            if (capture.getFilename().endsWith(".txt") || capture.getFilename().endsWith(".json")) {
                uploadType += "TXT";
            } else if (capture.getFilename().endsWith(".csv")) {
                uploadType += "CSV";
            } else {
                uploadType += "BIN";
            }

        }
        additionalParams.put("bep-uty", uploadType);
        // Store ids generated by startCapture begin with "_" and get "ANS"; every other id gets
        // "MSG".
        additionalParams.put("bep-rty", capture.getStoreId().startsWith("_") ? "ANS" : "MSG");
        additionalParams.put("bep-rid", capture.getStoreId());
        additionalParams.put("bep-fnm", capture.getFilename());

        // run treats a false result as a failed attempt and tries again.
        return HttpUtil.uploadFile(postUrl, capture.getAbsolutePath(), additionalParams, true);
    }

    /**
     * First deletes everything in IMPORT_DIR, including any output.pdf left by an interrupted
     * merge. Then it deletes gallery pictures older than the retention period, reading the
     * timestamp from characters 4 to 18 of the file name with the format from
     * CapturePictureToGallery. Names that are too short or do not parse are skipped.
     */
    private void purgeOldPictures() {
        // Remove files in import path first.
        File[] files = IMPORT_DIR.listFiles();
        if (files != null) {
            for (File file : files) {
                LOGGER.debug("Removing file : " + file.getName() + " from import path");
                file.delete();
            }
        }

        // delete old pictures if they exist
        files = FileUtil.getPicturesDirectory("Efficio").listFiles();
        if ((files != null) && (files.length > 0)) {
            for (File file : files) {
                try {
                    Date d = CapturePictureToGallery.timestampFormat.parse(file.getName().substring(4, 19));
                    long time = Clock.now() - d.getTime();
                    // Used only in the log message; integer division truncates, so an age of 61.9
                    // days is logged as 61.
                    int days = (int) (time / (1000 * 60 * 60 * 24));
                    // The long literals keep the arithmetic in long: with 60 days,
                    // 60*1000*60*60*24 is 5,184,000,000, which would overflow int.
                    if (time > pictureRetentionPeriod * 1000l * 60l * 60l * 24l) {
                        // File is old - remove the file.
                        boolean deleted = file.delete();
                        if (deleted) {
                            LOGGER.debug("Deleting album picture : " + file.getName() + " because it is " + days + " days old");
                            // Updates the media index so the gallery no longer lists the deleted
                            // file.
                            refreshMediaIndex(file.getAbsolutePath());
                        } else {
                            LOGGER.debug("Unable to delete album picture : " + file.getName());
                        }
                    }
                } catch (ParseException | StringIndexOutOfBoundsException e) {
                    LOGGER.debug("Unable to parse date/time for file name : " + file.getName());
                }
            }
        }
    }

    /**
     * Keeps the gallery index in step with the disk. On KitKat and later an existing file is
     * scanned, and a missing one has its MediaStore row deleted by matching the path in the
     * "_data" column. Older versions instead broadcast ACTION_MEDIA_MOUNTED for the pictures
     * directory to trigger a rescan. It uses the context set in start.
     */
    public void refreshMediaIndex(String path) {

        File image = new File(path);
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.KITKAT)) {
            if (image.exists()) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = IntentUtil.getFileUri(new File(path), FWController.getInstance().getApplicationContext(), mediaScanIntent);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                try {
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data" + "=?", new String[] { new File(path).getPath() });
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + FileUtil.getPicturesDirectory("Efficio"))));
        }
    }

    /**
     * Logs every entry depth-first at startup, showing which stores and markers survived the last
     * run.
     */
    private void logFilesRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                LOGGER.debug("File present : " + f.getAbsolutePath());
                if (f.isDirectory()) {
                    logFilesRecursively(f);
                }
            }
        }
    }

    /**
     * Android devices need a connected connectivity checker; other devices need a ready state
     * manager with a remote serial, the same condition sendCapture checks.
     */
    private boolean isUploadReady() {
        boolean ready = true;
        if (FWController.getInstance().isAndroidDevice()) {
            if ((connectionChecker == null) || (!connectionChecker.isConnected())) {
                ready = false;
            }
        } else {
            if ((!stateManager.isReady()) || (stateManager.getRemoteSerial() == null)) {
                ready = false;
            }
        }
        return ready;
    }

    /**
     * Never returns. Each pass uploads at most one store, preferring one marked sending over one
     * only closed, so an upload interrupted by a restart resumes before new stores start.
     */
    @Override
    public void run() {
        while (true) {

            String storeId = findStoreInState(STATE_SENDING);
            if (storeId == null) {
                storeId = findStoreInState(STATE_CLOSED);
            }
            if ((storeId != null) && (isUploadReady())) {
                // The sending marker makes findStoreInState choose this store first until
                // removeStore deletes its markers.
                if (!hasStateFile(storeId, STATE_SENDING)) {
                    createStateFile(storeId, STATE_SENDING);
                }
                List captures = listCaptures(storeId);
                // A closed store with no captures is simply deleted.
                if ((captures == null) || (captures.isEmpty())) {
                    removeStore(storeId);
                } else {
                    // i is the 1-based position in the list, so the third of five captures is sent
                    // with index 3 and count 5.
                    int i = 0;
                    Iterator iterator = captures.iterator();
                    while (iterator.hasNext()) {
                        i++;
                        Capture c = (Capture) iterator.next();
                        // Files that already have the sent marker are skipped, so resuming after a
                        // restart does not send them again.
                        if (!hasCaptureState(c, STATE_SENT)) {
                            LOGGER.debug("Sending capture file : " + c.getFilename() + " ; from store : " + storeId);
                            if (!hasCaptureState(c, STATE_SENDING)) {
                                markCapture(c, STATE_SENDING);
                            }
                            int sendRetries = 0;
                            boolean send = false;
                            // After three failed attempts, wait for the retry interval before trying again.
                            sendRetry:
                            while (!send) {
                                // The loop ends only when sendCapture returns true, so later files
                                // and stores wait until this one is sent.
                                send = sendCapture(c, i, captures.size());
                                if (!send) {
                                    LOGGER.debug("Failed to send capture file : " + c.getFilename() + " ; from store : " + storeId);
                                    sendRetries++;
                                    if (sendRetries < 3) {
                                        send = false;
                                    } else {
                                        LOGGER.debug("Pausing sending of capture file : " + c.getFilename() + " ; from store : " + storeId);
                                        sendRetries = 0;
                                        try {
                                            Thread.sleep(retryInterval);
                                            continue sendRetry;
                                        } catch (InterruptedException e) {
                                            // An interrupted sleep just resumes the retries.
                                            continue sendRetry;
                                        }

                                    }
                                }
                            }
                            markCapture(c, STATE_SENT);
                        }
                    }
                    LOGGER.debug("All captures sent from store : " + storeId);
                    // Once every file is sent, the store directory and all of its markers are
                    // deleted.
                    removeStore(storeId);
                }
            }

            // The next store is looked up again so that the thread waits only when nothing is
            // pending or uploads cannot run; otherwise the next pass starts at once.
            storeId = findStoreInState(STATE_SENDING);
            if (storeId == null) {
                storeId = findStoreInState(STATE_CLOSED);
            }
            if ((storeId == null) || (!isUploadReady())) {

                synchronized (uploadThread) {
                    try {
                        // Waits at most 5000 ms and is woken early by the notify in closeStore.
                        uploadThread.wait(5000l);
                    } catch (InterruptedException e) {
                        LOGGER.warn(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * The configuration section named "capture" and its XML resource are what feed
     * configurationUpdated.
     */
    @Override
    public String getServiceConfigurationId() {
        return "capture";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.capture;
    }

    @Override
    public void stop() {
    }
}
