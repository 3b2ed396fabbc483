/*
 * Runs a vehicle camera recorder on the QCar API. The constructor applies configuration, starts a
 * 30-second request timer, subscribes to ignition events and hands the rest of startup to a
 * background thread. That thread prepares the storage folders, opens each CSI port the recording
 * mask needs and starts loop recording. The recorder writes segments to the tmp folder under names
 * from getRecorderVideoPath; each finished segment gets a second UTC stamp and moves to the loop
 * folder, so start and end can be read back from its name. Media requests are persisted when they
 * arrive; each timer tick finds the covering segments, cuts a JPEG or MP4 with FFmpeg, notifies
 * listeners and drops the request.
 */
package com.zenvolio.service.camera.galrenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.StatFs;
import android.view.Surface;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.ReturnCode;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.camera.Camera;
import com.zenvolio.service.camera.CameraControls;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.camera.MediaRequest;
import com.zenvolio.service.camera.MediaRequestListener;
import com.zenvolio.service.camera.RecordParams;
import com.zenvolio.service.drivingstyle2.CameraMediaManager;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.FilePersistence;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;
import com.galrenex.qcarapi.cb.IQCarCamInStatusCB;
import com.galrenex.qcarapi.cb.IQCarRecorderVideoPathCB;
import com.galrenex.qcarapi.helper.QCarCamInDetectHelper;
import com.galrenex.qcarapi.osd.QCarOsd;
import com.galrenex.qcarapi.recorder.QCarEncParam;
import com.galrenex.qcarapi.recorder.QCarRecorder;
import com.galrenex.qcarapi.recorder.QCarRecorderSetting;
import com.galrenex.qcarapi.stream.QCarCamera;
import com.galrenex.qcarapi.util.QCarError.OnErrorCB;
import com.galrenex.qcarlib.utils.RecorderUtil;
import com.galrenex.qcarlib.utils.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

/**
 * Drives the Galrenex QCar camera stack: opens one QCarCamera per CSI port, previews and
 * loop-records channels, stamps an OSD overlay, and cuts pictures or clips from recorded segments
 * with FFmpeg for persisted media requests. Camera ids are single bits: 1, 2 and 16 are CSI 0
 * channels 0, 1 and 2; 4 and 8 are CSI 1 channels 0 and 1.
 */
@SuppressLint("SimpleDateFormat")
public class GalrenexCameraControls implements CameraControls, EventObserver, TimerListener, IQCarCamInStatusCB, IQCarRecorderVideoPathCB {

    // @formatter:off
    static final Logger LOGGER = LogManager.createLogger("camera.GalrenexCameraControls");

    // parameters
    private static final String PARAM_RECORD_CAMERA_MASK = "paramRecordCameraMask";
    private static final String PARAM_ALWAYS_RECORD = "paramAlwaysRecord";
    private static final String PARAM_ENABLE_OSD = "paramEnableOSD";
    private static final String PARAM_MINIMUM_FREE_CAPACITY = "paramMinimumFreeCapacity";
    // @formatter:on

    // file length : 5 mn
    private static int RECORD_LENGTH = 5 * 60 * 1000;
    /**
     * Number of attempts executeFFmpegCommand makes before it reports failure; after each failed
     * attempt it deletes any output file left behind.
     */
    private static int FFMPEG_RETRIES = 3;

    /**
     * Formats the overlay clock in the default time zone, unlike FILE_TIME, which is pinned to
     * UTC.
     */
    final static SimpleDateFormat OSD_TIME = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Fourteen-digit stamp written into segment names and parsed back from them; SimpleDateFormat
     * keeps internal state, so every use in this class holds its monitor.
     */
    private static final SimpleDateFormat FILE_TIME = new SimpleDateFormat("yyyyMMddHHmmss");
    static {
        // Parsing in UTC turns a name stamp into epoch milliseconds that do not depend on the
        // device time zone.
        FILE_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    Context applicationContext;

    private ErrorHandler errorHandler;
    private EventService eventService;
    DeviceAdapter adapterService;
    private CameraService cameraService;

    /**
     * Open QCarCamera per CSI port number; openCamera adds an entry only after cameraOpen returns
     * 0, and closeCamera removes it only after a successful close.
     */
    private Map qCarCameraMap;
    /**
     * OSD per CSI port, added by initOsd, removed by deInitOsd and read every 500 ms by OsdThread.
     */
    Map qCarOsdMap;
    /**
     * Recorder per camera id; its monitor also orders init's first recording start against the
     * start and stop threads spawned by event().
     */
    private Map qCarRecorderMap;

    private QCarRecorderSetting qCarRecorderSetting;
    /**
     * One input-detection helper shared by all ports; it is created when the first port opens, and
     * later ports only replace its input parameters.
     */
    private QCarCamInDetectHelper detectInsert;

    private boolean paramAlwaysRecord;
    private boolean paramEnableOSD;
    /**
     * Bit mask of camera ids to record and to accept fresh media requests for; with 0, init opens
     * no camera and starts nothing.
     */
    private int paramRecordCameraMask;
    /**
     * Minimum free space in MiB, in the unit geFreeCapacity returns; 0 means pruning never runs,
     * because free space can't drop below zero.
     */
    private int paramMinimumFreeCapacity;
    /**
     * Set under the qCarRecorderMap lock once init has opened the cameras; until then event() only
     * stores ignitionOn and leaves the start decision to init.
     */
    private volatile boolean initDone;
    volatile boolean ignitionOn;

    /**
     * Drives timerUpdate, which is where persisted media requests are actually processed.
     */
    private ManagedTimer requestTimer;
    /**
     * Pending media requests keyed by request id; an entry stays until fireOnMediaSuccess or
     * fireOnMediaError removes it, so the timer retries it on every tick until then.
     */
    private FilePersistence mediaRequestsPersistenceManager;
    /**
     * Created on the first registration; registration removes a listener before adding it, so each
     * listener is present at most once.
     */
    private List mediaRequestListeners;

    // bitrate
    private static int BITRATE_4M = 1024 * 1024 * 4;
    /**
     * Quality 0, 1 and 2 in startRecording select these rates; for example 4 × 1024 × 1024 =
     * 4194304 bits per second.
     */
    private static int BITRATE_2M = 1024 * 1024 * 2;
    private static int BITRATE_1M = 1024 * 1024 * 1;

    /**
     * Configuration is applied before the init thread starts, so init sees the mask and flags; the
     * constructor returns before any camera is open.
     */
    public GalrenexCameraControls(Context applicationContext, DeviceAdapter adapterService, CameraService cameraService, EventService eventService, Map configuration) {
        this.applicationContext = applicationContext;
        this.adapterService = adapterService;
        this.cameraService = cameraService;
        this.eventService = eventService;

        qCarCameraMap = new ConcurrentHashMap();
        qCarOsdMap = new ConcurrentHashMap();
        qCarRecorderMap = new ConcurrentHashMap();
        qCarRecorderSetting = new QCarRecorderSetting();
        errorHandler = new ErrorHandler();

        mediaRequestsPersistenceManager = new FilePersistence("media-requests", false, false);
        // Ticks every 30 s, so a stored request waits at most about one period before its first
        // processing attempt.
        requestTimer = new ManagedTimer(this, "REQUEST_MEDIA", 30 * 1000, true, false);
        requestTimer.start();

        // The native QCar code has to be loaded before the init thread creates any QCarCamera.
        System.loadLibrary("mmqcar_qcar_jni"); // load .so library
        cameraSetup = new int[6][5];

        configurationUpdated(configuration);

        // Event type 0 is read in event() as an IgnitionEvent; no other type is subscribed.
        eventService.addObserver(this, new int[] { 0 });


        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, "GALRENEX_INIT");

        initThread.start();

        // Stops the recorders of cameras 1, 2, 4, 8 and 16 when the VM shuts down normally.
        Runtime.getRuntime().addShutdownHook(new Thread("Shutdown hook galrenex camera") {
            public void run() {
                stopRecording();
                LOGGER.warn("VM Shutdown hook executed, you're lucky !");
            }
        });

    }

    /**
     * Order matters: folders exist, old loop segments are pruned and leftover tmp segments are
     * renamed into the loop folder before the recorder scans its directory and the cameras open.
     * Each port named by the mask is opened through getQCarCamera, which reuses a port that is
     * already open.
     */
    final void init() {
        FileUtil.ensureDirectory(getRecordTmpPath());
        FileUtil.ensureDirectory(getRecordedPath());
        FileUtil.ensureDirectory(getRecordLockPath());
        FileUtil.ensureDirectory(getStoredMediaPath());

        freeDiskSpaceIfNecessary(applicationContext);
        moveRecordedTmpFiles();

        // scan recorded files before opening cameras
        qCarRecorderSetting.startScanDirectory(applicationContext);
        if (paramRecordCameraMask != 0) {
            Vector cameras = CameraUtils.getCamerasFromMask(paramRecordCameraMask);
            for (Iterator iterator = cameras.iterator(); iterator.hasNext();) {
                int camera = ((Integer) iterator.next()).intValue();
                // Mask 3 (cameras 1 and 2) resolves to CSI 0 twice; the second call finds the port
                // in qCarCameraMap and opens nothing new.
                getQCarCamera(getCsiNum(camera), true);
            }
            try {
                // Pause between opening the ports and starting the recorders; an interrupt only
                // ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {

            }
            // start recording if needed
            synchronized (qCarRecorderMap) {
                // Init sets initDone and checks ignitionOn inside the same lock that event()'s
                // worker threads take. An ignition change that arrives first is seen through
                // ignitionOn; one that arrives later is applied by its own thread.
                initDone = true;
                if (paramAlwaysRecord || ignitionOn) {
                    startRecording();
                }
            }
        }

        // init OSD
        if (paramEnableOSD) {
            // Runs for the life of the process, rewriting overlays every 500 ms, unless channel 0
            // of port 0 or 1 has no Camera.
            new OsdThread().start();
        }

    }

    /**
     * Only keys that are present change anything; a missing key keeps the current value, and an
     * unparsable number is logged and ignored. Boolean.valueOf makes anything but a
     * case-insensitive "true" false.
     */
    public void configurationUpdated(Map configuration) {
        String value = (String) configuration.get(PARAM_RECORD_CAMERA_MASK);
        if (value != null) {
            try {
                paramRecordCameraMask = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOGGER.warn("Unable to parse paramRecordCameraMask value : '" + value + "'");
            }
        }

        value = (String) configuration.get(PARAM_ALWAYS_RECORD);
        if (value != null) {
            paramAlwaysRecord = Boolean.valueOf(value).booleanValue();
        }

        value = (String) configuration.get(PARAM_ENABLE_OSD);
        if (value != null) {
            paramEnableOSD = Boolean.valueOf(value).booleanValue();
        }
        value = (String) configuration.get(PARAM_MINIMUM_FREE_CAPACITY);
        if (value != null) {
            try {
                paramMinimumFreeCapacity = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOGGER.warn("Unable to parse paramMinimumFreeCapacity value : '" + value + "'");
            }
        }

    }

    /**
     * Opens the port on demand and replaces any other surface the camera is streaming to. Previews
     * at 1920x1080 for high-res cameras and 1280x720 otherwise; returns false and changes nothing
     * when the camera already streams to this exact surface.
     */
    @Override
    public synchronized boolean startStreaming(int cameraId, Surface surface) {
        if (surface == null) {
            return false;
        }
        int csiNum = getCsiNum(cameraId);
        int channelNum = getChannelNum(cameraId);
        boolean ok = false;
        QCarCamera qCarCamera = getQCarCamera(csiNum, true);
        if (qCarCamera == null) {
            return false;
        }
        ok = false;
        if (channelNum != -1) {
            Camera camera = cameraService.getCamera(cameraId);
            Surface existingSurface = camera.getStreamingSurface();
            if (existingSurface != null) {
                // Identity comparison: only the same Surface object counts as already streaming.
                if (existingSurface == surface) {
                    LOGGER.debug("Camera " + cameraId + " is already streaming to this surface -> " + surface);
                    return false;
                } else {
                    // The old surface is the registered one, so it passes stopStreaming's surface
                    // check and its preview really stops before the new one starts.
                    stopStreaming(cameraId, existingSurface);
                    LOGGER.debug("Camera " + cameraId + " is streaming to a different surface, stopping first -> " + existingSurface);
                }
            }

            // The mirror flag is set before the preview starts so that the first frames are
            // already mirrored.
            qCarCamera.setPreviewMirror(getChannelNum(cameraId), camera.isMirrored());

            int ret = -1;
            if (camera.isHighRes()) {
                ret = qCarCamera.startPreview(channelNum, surface, 1920, 1080, QCarCamera.YUV420_NV21);
            } else {
                ret = qCarCamera.startPreview(channelNum, surface, 1280, 720, QCarCamera.YUV420_NV21);
            }
            if (ret != 0) {
                LOGGER.warn("Start preview of channel " + channelNum + " error, result code = " + ret);
                camera.setStreamingSurface(null);
                // checkCloseCamera keeps the port open while any camera on it is in use, so a
                // failed preview doesn't cut off a channel that is recording.
                checkCloseCamera(csiNum);
            }
            else {
                camera.setStreamingSurface(surface);
                LOGGER.debug("Started streaming camera " + cameraId + " to surface = " + surface);
            }
            ok = ret == 0;
        }
        return ok;
    }

    /**
     * Refuses when a different surface is registered; with no surface registered the stop still
     * goes through. It never opens a port, and checkCloseCamera runs whatever stopPreview returns,
     * but the surface is cleared only when the result is 0.
     */
    @Override
    public synchronized boolean stopStreaming(int cameraId, Surface surface) {
        Camera camera = cameraService.getCamera(cameraId);
        Surface existingSurface = camera.getStreamingSurface();
        if (existingSurface != null && existingSurface != surface) {
            LOGGER.warn("Stop streaming called to a surface which is not actually being streamed to");
            return false;
        }
        int csiNum = getCsiNum(cameraId);
        int channelNum = getChannelNum(cameraId);
        QCarCamera qCarCamera = getQCarCamera(csiNum, false);
        boolean ok = false;
        if (qCarCamera != null && channelNum != -1) {
            int ret = qCarCamera.stopPreview(channelNum);
            if (ret == 0) {
                camera.setStreamingSurface(null);
                LOGGER.debug("Stopped streaming camera " + cameraId + " to surface = " + surface);
            }
            checkCloseCamera(csiNum);
            ok = ret == 0;
        }
        return ok;
    }

    /**
     * Starts each camera in the mask that is not already recording and keeps going after a
     * failure. Returns true only if every attempted start succeeded, which includes an empty mask
     * and a mask where every camera is already recording.
     */
    @Override
    public boolean startRecording(int cameraMask, RecordParams recordParams) {
        int csiNum;
        int channelNum;
        boolean recordingStarted = true;
        Vector cameras = CameraUtils.getCamerasFromMask(cameraMask);
        for (Iterator iterator = cameras.iterator(); iterator.hasNext();) {
            int cameraId = ((Integer) iterator.next()).intValue();
            Camera camera = cameraService.getCamera(cameraId);
            if (camera.isRecording()) {
                continue;
            }
            csiNum = getCsiNum(cameraId);
            channelNum = getChannelNum(cameraId);
            boolean started = startRecording(cameraId, csiNum, channelNum, recordParams);
            recordingStarted = started && recordingStarted;
            if (started) {
                LOGGER.info("Started recording csiNum = " + csiNum + " ; channel = " + channelNum);
            } else {
                LOGGER.warn("Start recording failed for csiNum = " + csiNum + " ; channel = " + channelNum);
            }
        }
        return recordingStarted;
    }

    /**
     * Records the configured mask with RecordParams(0); init and the ignition threads call it
     * while holding the qCarRecorderMap lock.
     */
    final boolean startRecording() {
        RecordParams recordParams = new RecordParams(0);
        boolean recordingStarted = startRecording(paramRecordCameraMask, recordParams);
        if (recordingStarted) {
            LOGGER.info("Starting recording");
        } else {
            LOGGER.warn("Recording failed");
        }
        return recordingStarted;
    }

    /**
     * Only cameras marked as recording are stopped; a null Camera or an idle camera is skipped and
     * does not affect the result.
     */
    @Override
    public boolean stopRecording(int cameraMask) {
        int csiNum;
        int channelNum;
        boolean recordingStopped = true;
        Vector cameras = CameraUtils.getCamerasFromMask(cameraMask);
        for (Iterator iterator = cameras.iterator(); iterator.hasNext();) {
            int cameraId = ((Integer) iterator.next()).intValue();
            csiNum = getCsiNum(cameraId);
            channelNum = getChannelNum(cameraId);
            Camera camera = cameraService.getCamera(cameraId);
            if (camera != null && camera.isRecording()) {
                boolean stopped = stopRecording(cameraId, csiNum, channelNum);
                recordingStopped = stopped && recordingStopped;
                if (stopped) {
                    LOGGER.info("Stopped recording csiNum = " + csiNum + " ; channel = " + channelNum);
                } else {
                    LOGGER.warn("Stop recording failed for csiNum = " + csiNum + " ; channel = " + channelNum);
                }
            }
        }
        return recordingStopped;
    }

    final boolean stopRecording() {
        // 0x1f covers camera ids 1, 2, 4, 8 and 16.
        return stopRecording(0x1f);
    }

    /**
     * Each folder lives under the storage root from StorageUtil and ends with a slash, so a file
     * name can be appended directly; null means no storage root was reported.
     */
    public String getRecordTmpPath() {
        String path = StorageUtil.getStoragePath(applicationContext, true);
        if (path == null) {
            return null;
        }
        return path + "/tmp/";
    }

    /**
     * Matches the /lock/ names built by getRecorderLockVideoPath; freeDiskSpaceIfNecessary does
     * not prune this folder.
     */
    public String getRecordLockPath() {
        String path = StorageUtil.getStoragePath(applicationContext, true);
        if (path == null) {
            return null;
        }
        return path + "/lock/";
    }

    /**
     * Finished segments end up here; freeDiskSpaceIfNecessary deletes from this folder and
     * findNeededRecordedFiles searches it.
     */
    public String getRecordedPath() {
        String path = StorageUtil.getStoragePath(applicationContext, true);
        if (path == null) {
            return null;
        }
        return path + "/loop/";
    }

    /**
     * The FFmpeg methods build output names by plain concatenation onto this path, which is why it
     * needs the trailing slash.
     */
    @Override
    public String getStoredMediaPath() {
        String path = StorageUtil.getStoragePath(applicationContext, true);
        if (path == null) {
            return null;
        }
        return path + "/media/";
    }

    /**
     * Tries every open port, but a port with a camera in use stays open. Iterating a
     * ConcurrentHashMap key set stays valid while closeCamera removes entries.
     */
    @Override
    public synchronized void closeCameras() {
        Iterator iterator = qCarCameraMap.keySet().iterator();
        while (iterator.hasNext()) {
            checkCloseCamera(((Integer) iterator.next()).intValue());
        }
    }

    /**
     * A request less than 5 s old is rejected at once with error 1 when its camera is outside the
     * recording mask. Any other request is only persisted here; the request timer does the work.
     */
    @Override
    public void requestMedia(MediaRequest mediaRequest) {
        if (Clock.now() - mediaRequest.getTime() < 5 * 1000) { // check only for 5 sec.
            Vector cameras = CameraUtils.getCamerasFromMask(paramRecordCameraMask);
            if (cameras != null && !cameras.contains(mediaRequest.getCamera())) {
                LOGGER.debug("Dropped media request for camera not recording");
                fireOnMediaError(1, mediaRequest);
                return;
            }
        }
        mediaRequestsPersistenceManager.save(mediaRequest.getId(), mediaRequest);
    }

    /**
     * Removing the listener before adding it keeps a repeated registration from producing
     * duplicate callbacks.
     */
    @Override
    public void registerMediaRequestListener(MediaRequestListener listener) {
        if (mediaRequestListeners == null) {
            mediaRequestListeners = new ArrayList();
        } else {
            unregisterMediaRequestListener(listener);
        }
        mediaRequestListeners.add(listener);
    }

    @Override
    public void unregisterMediaRequestListener(MediaRequestListener listener) {
        if (mediaRequestListeners != null) {
            mediaRequestListeners.remove(listener);
        }
    }

    /**
     * Returns false if the port is already open. Otherwise it tries cameraOpen up to 10 times, 500
     * ms apart, recomputing the input type on each try. On success the result is that of initOsd;
     * after 10 failures the instance is released.
     */
    private boolean openCamera(int csiNum) {
        QCarCamera qCarCamera = getQCarCamera(csiNum, false);
        if (qCarCamera != null) {
            return false;
        }
        LOGGER.debug("Creating new QCarCamera instance for csiNum = " + csiNum);
        qCarCamera = new QCarCamera(csiNum);

        int ret = 0;
        int tries = 0;
        do {
            int inputTypeNum = getInputTypeNum(csiNum);
            LOGGER.debug("Opening camera : csiNum = " + csiNum + " ; inputType = " + inputTypeNum);
            ret = qCarCamera.cameraOpen(4, inputTypeNum);
            if (ret != 0) {
                tries++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // ok
                }
                LOGGER.debug("Failed to open camera " + csiNum + " return code : " + ret);
                continue;
            }
            LOGGER.debug("Opened camera " + csiNum + " successfully");
            // Stored before initOsd runs because initOsd and addCameraDetect look the camera up in
            // qCarCameraMap.
            qCarCameraMap.put(Integer.valueOf(csiNum), qCarCamera);
            qCarCamera.registerOnErrorCB(errorHandler);
            addCameraDetect(csiNum, 2);
            if (initOsd(csiNum)) {
                return true;
            }
            else {
                return false;
            }
        } while (tries < 10);
        qCarCamera.release();
        return false;
    }

    /**
     * A port that is not open counts as closed. The OSD is torn down first; if there is no OSD
     * entry, the close stops there and the camera stays open and mapped.
     */
    private boolean closeCamera(int csiNum) {
        QCarCamera qCarCamera = getQCarCamera(csiNum, false);
        if (qCarCamera == null) {
            return true;
        }
        if (!deInitOsd(csiNum)) {
            return false;
        }
        LOGGER.debug("Closing camera : csiNum = " + csiNum);
        if (qCarCamera.cameraClose() != 0) {
            LOGGER.warn("Failed to close camera " + csiNum);
            return false;
        }
        qCarCamera.release();
        qCarCameraMap.remove(Integer.valueOf(csiNum));
        return true;
    }

    /**
     * Walks camera ids 1, 2, 4, 8 and 16 by shifting one bit, and keeps the port if any camera on
     * it is in use; for CSI 1 only ids 4 and 8 match. Returns true whenever it attempts the close,
     * whatever closeCamera returns.
     */
    private boolean checkCloseCamera(int csiNum) {
        int cameraNum = 1;
        for (int i = 1; i <= 5; i++) {
            if (csiNum == getCsiNum(cameraNum)) {
                Camera camera = cameraService.getCamera(cameraNum);
                if (camera != null && camera.isInUse()) {
                    return false;
                }
            }
            cameraNum <<= 1;
        }
        closeCamera(csiNum);
        return true;
    }

    /**
     * Stops at the first port that fails to close or reopen, and leaves the ports after it
     * untouched.
     */
    private boolean closeAndReopenCameras() {
        Iterator iterator = qCarCameraMap.entrySet().iterator();
        while (iterator.hasNext()) {
            int csiNum = ((Integer) ((Map.Entry) iterator.next()).getKey()).intValue();
            if (!closeCamera(csiNum)) {
                return false;
            }
            if (!openCamera(csiNum)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The overlay settings follow channel 0 of the port, taking the larger values when that
     * channel is high-res. Slots 0 and 1 start blank and OsdThread supplies the text; the OSD is
     * mapped only once a channel 0 Camera exists.
     */
    private boolean initOsd(int csiNum) {
        String OSD_PATH = "/system/fonts/DroidSans.ttf";
        QCarCamera qCarCamera = getQCarCamera(csiNum, false);
        if (qCarCamera == null) {
            return false;
        }
        QCarOsd osd = new QCarOsd();
        qCarCamera.setMainOsd(osd);

        Camera camera = getCamera(csiNum, 0);
        if (camera == null) {
            return false;
        }

        boolean highres = camera.isHighRes();

        osd.initOsd(OSD_PATH.getBytes(), highres ? 9 : 6);
        osd.setOsdColor(235,128,128);
        osd.setOsd(0, "".getBytes(), -1, highres ? 50 : 28, highres ? 1050 : 700);
        osd.setOsd(1, "".getBytes(), -1, highres ? 50 : 28, highres ? 1050 : 700);

        qCarOsdMap.put(csiNum, osd);
        return true;
    }

    /**
     * Returns false when no OSD is mapped for the port, and that makes closeCamera abandon the
     * close.
     */
    private boolean deInitOsd(int csiNum) {
        QCarOsd osd = (QCarOsd) qCarOsdMap.get(csiNum);
        if (osd == null) {
            return false;
        }
        osd.deinitOsd();
        qCarOsdMap.remove(Integer.valueOf(csiNum));
        return true;
    }

    /**
     * The first call creates the helper with this object as its status callback and starts its
     * detection thread; later calls only replace the input parameters with the most recent port's.
     */
    private void addCameraDetect(int csiNum, int inputType) {
       LOGGER.debug("Detecting cameras : csiNum = " + csiNum + " ; inputNum = " + inputType);
        QCarCamInDetectHelper.InputParam inputParam = new QCarCamInDetectHelper.InputParam();
        inputParam.detectTime = 800;
        inputParam.inputNum = inputType;
        inputParam.qCarCamera = (QCarCamera) qCarCameraMap.get(csiNum);
        if (detectInsert == null) {
            detectInsert = QCarCamInDetectHelper.getInstance(this);
            detectInsert.setInputParam(inputParam);
            detectInsert.startDetectThread();
        } else {
            detectInsert.setInputParam(inputParam);
        }
    }

    /**
     * Needs an open port and a present camera, and returns false before touching any recorder
     * otherwise. A recorder is created once per camera id and reused; every call sets new encoder
     * parameters, starts the recorder and marks the camera as recording.
     */
    private boolean startRecording(int cameraId, int csiNum, int channelNum, RecordParams recordParams) {
        QCarCamera qCarCamera = getQCarCamera(csiNum, true);
        if (qCarCamera == null) {
            return false;
        }
        Camera camera = cameraService.getCamera(cameraId);
        if (!camera.isPresent()) {
            return false;
        }
        qCarCamera.setVideoColorFormat(channelNum, QCarCamera.YUV420_NV12);
        qCarCamera.setVideoStreamMirror(channelNum, camera.isMirrored());
        qCarCamera.setSubStreamMirror(channelNum, camera.isMirrored());
        QCarRecorder qcarRecorder = (QCarRecorder) qCarRecorderMap.get(cameraId);
        if (qcarRecorder == null) {
            qcarRecorder = new QCarRecorder(applicationContext);
            qcarRecorder.setQCarCamera(qCarCamera);
            qCarRecorderMap.put(cameraId, qcarRecorder);
        }
        // set params
        QCarEncParam.EncVideoParam video_param = new QCarEncParam.EncVideoParam();
        video_param.setCsiNumAndVideoChannel(csiNum, channelNum);
        if (camera.isHighRes()) {
            video_param.setResolution(1920, 1080);
        } else {
            video_param.setResolution(1280, 720);
        }
        // Any quality other than 0, 1 or 2 leaves the bitrate unset on the new parameter object.
        switch (recordParams.getQuality()) {
        case 0:
            video_param.setBitrate(BITRATE_4M);
            break;
        case 1:
            video_param.setBitrate(BITRATE_2M);
            break;
        case 2:
            video_param.setBitrate(BITRATE_1M);
            break;
        }
        video_param.setKeyIFrameInterval(2);
        video_param.setKeyFrameRate(25);
        video_param.setEncoderMineType("video/avc");
        video_param.setStreamOutputFormat(0);
        video_param.setBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

        qcarRecorder.setMainEncVideoParam(video_param);
        // Segments are cut every RECORD_LENGTH (300000 ms). findNeededRecordedFiles and
        // getFFmpegVideo rely on this: a segment spans at most that long, and the next one starts
        // that long after the previous stamp.
        qcarRecorder.setFileSegmentThreshold(1, RECORD_LENGTH);
        // Through IQCarRecorderVideoPathCB, this object provides the segment paths and receives
        // the finished-segment results.
        qcarRecorder.registerRecorderVideoPathCB(this);
        qcarRecorder.startRecorder();

        camera.setRecording(true);
        return true;
    }

    /**
     * A camera without a recorder is left alone and still reports true. After a stop the recorder
     * is discarded, so the next start builds a new one, and the port closes if nothing else on it
     * is in use.
     */
    private boolean stopRecording(int cameraId, int csiNum, int channelNum) {
        QCarRecorder qcarRecorder = (QCarRecorder) qCarRecorderMap.get(cameraId);
        if (qcarRecorder != null) {
            qcarRecorder.stopRecorder();
            qCarRecorderMap.remove(cameraId);
            Camera camera = cameraService.getCamera(cameraId);
            camera.setRecording(false);
            checkCloseCamera(csiNum);
        }
        return true;
    }

    /**
     * With open false this is only a lookup. With open true a missing port is opened, and null is
     * returned whenever openCamera reports false.
     */
    private QCarCamera getQCarCamera(int csiNum, boolean open) {
        QCarCamera qCarCamera = (QCarCamera) qCarCameraMap.get(csiNum);
        if (qCarCamera == null && open) {
            if (!openCamera(csiNum)) {
                return null;
            }
            qCarCamera = (QCarCamera) qCarCameraMap.get(csiNum);
        }
        return qCarCamera;
    }

    /**
     * Returns null for a port and channel pair that has no camera id, such as CSI 1 channel 2.
     */
    final Camera getCamera(int csiNum, int channelNum) {
        int cameraNum = getCameraNum(csiNum, channelNum);
        if (cameraNum != -1) {
            return cameraService.getCamera(cameraNum);
        }
        return null;
    }

    /**
     * Packs two bits per channel, high-res and non-PAL: channel 0 weighs 32 and 16, channel 1
     * weighs 8 and 4, channel 2 weighs 2 and 1, and CSI 1 adds 64. Example: CSI 1 with channel 0
     * high-res PAL and channel 1 low-res non-PAL gives 32 + 4 + 64 = 100.
     */
    private int getInputTypeNum(int csiNum) {
        Camera channel0 = getCamera(csiNum, 0);
        Camera channel1 = getCamera(csiNum, 1);
        Camera channel2 = getCamera(csiNum, 2);
        int typeNum = 0;
        typeNum += (channel0 != null) ? (channel0.isHighRes() ? 1 : 0) * 32 + (channel0.isVideoModePAL() ? 0 : 1) * 16 : 0;
        typeNum += (channel1 != null) ? (channel1.isHighRes() ? 1 : 0) * 8 + (channel1.isVideoModePAL() ? 0 : 1) * 4 : 0;
        typeNum += (channel2 != null) ? (channel2.isHighRes() ? 1 : 0) * 2 + (channel2.isVideoModePAL() ? 0 : 1) * 1 : 0;
        // CSI 0 adds nothing; any port other than 0 or 1 gets -1.
        if (csiNum == 0) {
        } else if (csiNum == 1) {
            typeNum += 64; // 1000000b
        } else {
            typeNum = -1;
        }
        return typeNum;
    }

    /**
     * The detection helper reports input status here. Only a change in presence is applied, and
     * startRecording refuses a camera that is not present.
     */
    @Override
    public void statusCB(int csiNum, int channelNum, int status, boolean hasInput) {
        Camera camera = getCamera(csiNum, channelNum);
        if (camera == null) {
            return;
        }
        if (camera.isPresent() != hasInput) {
            LOGGER.info("Updating camera present for csiNum = " + csiNum + " ; channel = " + channelNum + " ; present = " + hasInput);
            camera.setPresent(hasInput);
        }
    }

    /**
     * Available bytes divided by 1024 twice, giving MiB. Example: 262144 free blocks of 4096 bytes
     * is 1073741824 bytes, which returns 1024.
     */
    public static long geFreeCapacity(String path) {
        final StatFs stats = new StatFs(path);
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong() / 1024 / 1024;
    }

    /**
     * Builds main_<csi>_<channel>_<UTC start stamp> plus the recorder suffix.
     * getRecordedFileTimestamp and findNeededRecordedFiles split this name on underscores and
     * expect it to end in .mp4, so the layout has to stay in step with them.
     */
    @Override
    public String getRecorderVideoPath(Context context, int cameraId, QCarEncParam.EncVideoParam p) {
        String path = StorageUtil.getStoragePath(context, true);
        if (path == null) {
            return null;
        }
        synchronized (FILE_TIME) {
            return path + "/tmp/main_" + p.getCsiphyNum() + "_" + p.getChannel() + "_" + FILE_TIME.format(new Date()) + RecorderUtil.getSuffixName(p.getEncoderMineType(), 0, p.getStreamOutputFormat());
        }
    }

    /**
     * While free space is below the minimum, deletes loop segments in order of their start stamp,
     * oldest first, measuring again after each delete. Only main_*.mp4 files count; a name whose
     * stamp fails to parse gets -1 and sorts first.
     */
    private synchronized void freeDiskSpaceIfNecessary(final Context context) {
        String path = StorageUtil.getStoragePath(applicationContext, true);
        if (path == null) {
            return;
        }
        final long capacity = geFreeCapacity(path);
        if (capacity < paramMinimumFreeCapacity) {
            LOGGER.debug("Free space is below minimum capacity limit (" + capacity + "), freeing up some space..");
            File dir = new File(getRecordedPath());
            if (!dir.exists()) {
                return;
            }

            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("main_") && file.getName().endsWith(".mp4");
                }
            });
            if (files == null) {
                return;
            }
            Arrays.sort(files, Comparator.comparingLong(new ToLongFunction<File>() {
                public long applyAsLong(File recording) {
                    return getRecordedFileTimestamp(recording);
                }
            }));
            for (int i = 0; i < files.length; i++) {
                LOGGER.debug("Removing recording : " + files[i]);
                if (!files[i].delete()) {
                    LOGGER.warn("Failed to delete recording : " + files[i].getName());
                }
                if (geFreeCapacity(path) >= paramMinimumFreeCapacity)
                    break;
            }
        }
    }

    /**
     * Same name layout as getRecorderVideoPath, placed in the lock folder instead of tmp.
     */
    @Override
    public String getRecorderLockVideoPath(Context context, int cameraId, QCarEncParam.EncVideoParam p) {
        String path = StorageUtil.getStoragePath(context, true);
        if (path == null) {
            return null;
        }
        synchronized (FILE_TIME) {
            return path + "/lock/main_" + p.getCsiphyNum() + "_" + p.getChannel() + "_" + FILE_TIME.format(new Date()) + RecorderUtil.getSuffixName(p.getEncoderMineType(), 0, p.getStreamOutputFormat());
        }
    }

    /**
     * Drops a segment whose duration is zero or unknown. Otherwise it appends the current UTC
     * stamp as an end time and moves the file to the loop folder, for example main_0_1_<start>.mp4
     * becomes main_0_1_<start>_<now>.mp4. Pruning then runs after every segment.
     */
    @Override
    public void notifyRecoderVideoResult(QCarEncParam.EncVideoParam p, String path) {
        File tmpFile = new File(path);
        LOGGER.debug("Recorder video result => " + path + " file size = " + tmpFile.length());

        long dur = getVideoFileDuration(tmpFile);
        if (dur <= 0) {
            LOGGER.debug("Deleting video file with 0 duration : " + tmpFile);
            tmpFile.delete();
            return;
        }
        String path1 = FileUtil.getBaseName(path);
        String path2 = null;
        synchronized (FILE_TIME) {
            // The name must contain .mp4 here, because the end stamp is inserted just before it.
            path2 = path1.substring(0, path1.indexOf(".mp4")) + "_" + FILE_TIME.format(new Date()) + ".mp4";
            LOGGER.debug("Saving to outFile => " + path2);
        }
        File outFile = new File(getRecordedPath(), path2);
        if (tmpFile.renameTo(outFile)) {
            LOGGER.debug("Saved video to recorded path : " + outFile.getAbsolutePath());
            tmpFile.delete();
        } else {
            LOGGER.warn("Unable to move video from tmp path : " + tmpFile.getAbsolutePath());
        }

        // remove previous video if needed
        freeDiskSpaceIfNecessary(applicationContext);
    }

    /**
     * The media path is set on the request before the listeners see it. The persisted request is
     * then removed so the timer stops retrying it, and pruning runs because the output took space.
     */
    private void fireOnMediaSuccess(File mediaFile, MediaRequest request) {
        LOGGER.debug("Media success for request at " + CameraMediaManager.ISO_FORMAT.format(new Date(request.getTime())) + " ; type = " + request.getMediaType() + " ; camera = " + request.getCamera() + " ; file = " + FileUtil.getFileName(mediaFile) + " ; size = " + mediaFile.length());
        request.setMediaFilePath(mediaFile.getAbsolutePath());
        if (mediaRequestListeners != null) {
            for (Iterator iterator = mediaRequestListeners.iterator(); iterator.hasNext();) {
                MediaRequestListener listener = (MediaRequestListener) iterator.next();
                listener.onMediaSuccess(mediaFile, request);
            }
        }
        mediaRequestsPersistenceManager.remove(request.getId());
        freeDiskSpaceIfNecessary(applicationContext);
    }

    /**
     * Error codes used here: 0 when FFmpeg fails, 1 when the camera is not recorded or the footage
     * is gone or too old, 2 when a clip is longer than one segment.
     */
    private void fireOnMediaError(int errorCode, MediaRequest request) {
        LOGGER.warn("Media failed for request at " + CameraMediaManager.ISO_FORMAT.format(new Date(request.getTime())) + " ; type = " + request.getMediaType() + " ; camera = " + request.getCamera());
        if (mediaRequestListeners != null) {
            for (Iterator iterator = mediaRequestListeners.iterator(); iterator.hasNext();) {
                MediaRequestListener listener = (MediaRequestListener) iterator.next();
                listener.onMediaError(errorCode, request);
            }
        }
        mediaRequestsPersistenceManager.remove(request.getId());
    }

    /**
     * Handles every stored request, one after another, within the same callback, so one slow
     * FFmpeg job delays the rest; a key whose entry has vanished is skipped.
     */
    @Override
    public void timerUpdate(ManagedTimer timer) {
        if (timer == requestTimer) {
            List mediaRequestKeys = mediaRequestsPersistenceManager.getKeys();

            if (mediaRequestKeys != null) {
                for (Iterator iterator = mediaRequestKeys.iterator(); iterator.hasNext();) {
                    String requestKey = (String) iterator.next();
                    MediaRequest request = (MediaRequest) mediaRequestsPersistenceManager.get(requestKey);
                    if (request == null) {
                        continue;
                    }
                    handleMediaRequest(request);
                }
            }
        }
    }

    /**
     * Handling media requests
     */
    private void handleMediaRequest(MediaRequest request) {
        // Clips longer than one segment get error 2: 300 s × 1000 equals RECORD_LENGTH, so a 300 s
        // clip passes and 301 s fails. This check uses getDuration, while the file lookup uses
        // getDurationBefore and getDurationAfter.
        if (request.getMediaType() == 1 && request.getDuration() * 1000L > RECORD_LENGTH) {
            fireOnMediaError(2, request);
            return;
        }

        // Null means no usable segment was found. The request stays stored and is retried each
        // tick until it is older than a week, unless findNeededRecordedFiles has already failed
        // it.
        List neededFiles = findNeededRecordedFiles(request);
        if (neededFiles == null) {
            // 7 × 24 × 3600 × 1000 = 604800000, which still fits in an int.
            if (Clock.now() - request.getTime() > 7 * 24 * 3600 * 1000) { // Error if request older than a week
                fireOnMediaError(1, request);
                mediaRequestsPersistenceManager.remove(request.getId());
            }
        } else {
            // The elapsed time is only used to log a warning when a job takes more than 5 s.
            long ffmpegStartTime = Clock.now();
            if (request.getMediaType() == 0) {
                File file = (File) neededFiles.get(0);
                // For a picture, findNeededRecordedFiles returns exactly one file.
                getFFmpegPicture(request, file);
            } else if (request.getMediaType() == 1) {
                getFFmpegVideo(request, neededFiles);
            }
            long duration = Clock.now() - ffmpegStartTime;
            if (duration > 5 * 1000) {
                LOGGER.warn("FFmpeg took " + duration + " ms for  => media type = " + request.getMediaType() + " ; camera = " + request.getCamera() + " ; unix time = " + request.getTime());
            }
        }
    }

    /**
     * Seeks to the request's offset inside the segment in whole seconds and writes one frame as
     * JPEG. Example: a request 125.8 s after the name's start stamp gives 125, formatted by
     * StringUtils.formatClock. A stamp that fails to parse returns quietly and leaves the request
     * stored.
     */
    public void getFFmpegPicture(MediaRequest request, File file) {
        long recordedTime = getRecordedFileTimestamp(file);
        if (recordedTime == -1) {
            return;
        }
        Camera camera = cameraService.getCamera(request.getCamera());
        long timeStamp = (request.getTime() - recordedTime)/1000;
        String outputFile = getStoredMediaPath() + request.getFilePrefix() + ".jpg";
        StringBuilder command = new StringBuilder();
        command.append(" -ss ");
        command.append(StringUtils.formatClock(timeStamp));
        command.append(" -i ");
        command.append(file.getAbsolutePath());
        command.append(" -frames:v 1 ");
        command.append(outputFile);
        boolean ok = executeFFmpegCommand(command.toString(), outputFile);
        if (ok) {
            fireOnMediaSuccess(new File(outputFile), request);
        } else {
            fireOnMediaError(0, request);
        }
    }

    /**
     * Cuts a clip that starts getDurationBefore seconds before the request time and lasts
     * getDuration seconds, copying the streams without re-encoding. A stamp that fails to parse
     * returns quietly and leaves the request stored.
     */
    public void getFFmpegVideo(MediaRequest request, List neededFiles) {
        if (neededFiles == null) {
            return;
        }
        File firstFile = (File) neededFiles.get(0);
        long firstRecordedTime = getRecordedFileTimestamp(firstFile);
        if (firstRecordedTime == -1) {
            return;
        }
        // one video to crop
        if (neededFiles.size() == 1) {
            // Example: first stamp T and a request at T + 200 s with 10 s before gives an offset
            // of (200000 − 10000) / 1000 = 190.
            long timeStamp = (request.getTime() - request.getDurationBefore()*1000 - firstRecordedTime) / 1000;
            String outputFile = getStoredMediaPath() + request.getFilePrefix() + ".mp4";
            StringBuilder command = new StringBuilder();
            command.append(" -i ");
            command.append(firstFile.getAbsolutePath());
            command.append(" -ss ");
            command.append(StringUtils.formatClock(timeStamp));
            command.append(" -t ");
            command.append(StringUtils.formatClock(request.getDuration()));
            command.append(" -c:v copy -c:a copy ");
            command.append(outputFile);
            boolean ok = executeFFmpegCommand(command.toString(), outputFile);
            if (ok) {
                fireOnMediaSuccess(new File(outputFile), request);
            } else {
                fireOnMediaError(0, request);
            }
        } // two videos to crop and concat
        else if (neededFiles.size() == 2) {
            // The first part runs from the start offset to the end of the first segment; the
            // second part takes the rest from the start of the next segment. Both are written as
            // MPEG-TS so the concat protocol can join them.
            long reqStart = request.getTime() - request.getDurationBefore()*1000;
            // first part
            long offset1 = (reqStart - firstRecordedTime) / 1000;
            String part1 = getStoredMediaPath() + request.getFilePrefix() + "_tmp1.ts";
            StringBuilder command1 = new StringBuilder();
            command1.append(" -i ");
            command1.append(firstFile.getAbsolutePath());
            command1.append(" -ss ");
            command1.append(StringUtils.formatClock(offset1));
            command1.append(" -c:v copy -c:a copy ");
            command1.append(part1);
            boolean ok = executeFFmpegCommand(command1.toString(), part1);
            if (!ok) {
                fireOnMediaError(0, request);
                return;
            }
            // second part
            long secondRecordedTime = firstRecordedTime + RECORD_LENGTH;
            // The second segment is taken to start exactly RECORD_LENGTH after the first stamp.
            // Example: start at T + 290 s with a 20 s duration leaves 10 s in the first file, so
            // offset2 = 20 − 10 = 10 s from the second.
            long offset2 = request.getDuration() - (secondRecordedTime - reqStart)/1000;
            File secondFile = (File) neededFiles.get(1);

            String part2 = getStoredMediaPath() + request.getFilePrefix() + "_tmp2.ts";
            StringBuilder command2 = new StringBuilder();
            command2.append(" -i ");
            command2.append(secondFile.getAbsolutePath());
            command2.append(" -t ");
            command2.append(StringUtils.formatClock(offset2));
            command2.append(" -c:v copy -c:a copy ");
            command2.append(part2);
            ok = executeFFmpegCommand(command2.toString(), part2);
            if (!ok) {
                fireOnMediaError(0, request);
                return;
            }
            // concat
            String outputFile = getStoredMediaPath() + request.getFilePrefix() + ".mp4";
            // The concat: input is quoted because it contains a pipe between the two part paths.
            StringBuilder command3 = new StringBuilder();
            command3.append(" -i ");
            command3.append("\"concat:");
            command3.append(part1);
            command3.append("|");
            command3.append(part2);
            command3.append("\"");
            command3.append(" -c copy ");
            command3.append(outputFile);
            ok = executeFFmpegCommand(command3.toString(), outputFile);
            if (ok) {
                // The temporary part files are deleted only after the listeners have been notified
                // of success.
                fireOnMediaSuccess(new File(outputFile), request);
                // remove part files
                new File(part1).delete();
                new File(part2).delete();
            } else {
                fireOnMediaError(0, request);
            }
        }
    }

    /**
     * Tries up to FFMPEG_RETRIES times; an attempt counts only when the return code is accepted
     * and the output file exists and is not empty. Any other outcome deletes the output before the
     * next attempt.
     */
    private boolean executeFFmpegCommand(String command, String outputFile) {
        for (int i = 1; i <= FFMPEG_RETRIES; i++) {
            LOGGER.debug("[" + i + "] Executing FFmpeg command => " + command);
            FFmpegSession session = FFmpegKit.execute(command);
            if (FFmpegReturnCodeSuccess(session.getReturnCode())) {
                File outFile = new File(outputFile);
                if (outFile.exists() && outFile.length() > 0) {
                    return true;
                } else if (!outFile.exists()) {
                    LOGGER.warn("[" + i + "] FFmpeg success but output file does not exist");
                } else {
                    LOGGER.warn("[" + i + "] FFmpeg success but output file is empty");
                }
            } else if (FFmpegReturnCodeCancel(session.getReturnCode())) {
                LOGGER.warn("[" + i + "] FFmpeg cancelled");
            } else {
                LOGGER.warn("[" + i + "] FFmpeg failed : state = " + session.getState() + " ; return code = " + session.getReturnCode() + " ; logs = " + session.getFailStackTrace());
            }
            File outFile = new File(outputFile);
            if (outFile.exists()) {
                outFile.delete();
            }
        }
        return false;
    }

    private boolean FFmpegReturnCodeSuccess(ReturnCode returnCode) {
        LOGGER.debug("FFmpeg return code = " + (returnCode != null ? String.valueOf(returnCode.getValue()) : "null"));
        // A return value of 1 is accepted along with SUCCESS; the output-file check in
        // executeFFmpegCommand then decides.
        return returnCode != null && (returnCode.getValue() == ReturnCode.SUCCESS || returnCode.getValue() == 1);
    }

    private boolean FFmpegReturnCodeCancel(ReturnCode returnCode) {
        return ReturnCode.isCancel(returnCode);
    }

    /**
     * Handles segments still in tmp when init runs. A file with zero or unknown duration is
     * deleted; the others move to the loop folder with an end stamp of start plus the probed
     * duration, like the names notifyRecoderVideoResult produces. A start stamp that fails to
     * parse keeps the name unchanged.
     */
    private void moveRecordedTmpFiles() {
        String recordedTmpPath = getRecordTmpPath();
        if (recordedTmpPath == null) {
            return;
        }
        File dir = new File(recordedTmpPath);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        });
        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                File tmpFile = files[i];
                String path1 = FileUtil.getFileName(tmpFile);
                LOGGER.debug("Moving video file from temporary path to recorded path : " + path1 + " ; file size = " + tmpFile.length());
                long dur = getVideoFileDuration(tmpFile);
                if (dur <= 0) {
                    LOGGER.debug("Deleting video file with 0 duration : " + path1);
                    tmpFile.delete();
                    continue;
                }
                long startTimestamp = getRecordedFileTimestamp(tmpFile);
                String path2 = null;
                if (startTimestamp != -1) {
                    synchronized (FILE_TIME) {
                        // Example: start stamp S with a probed duration of 300000 ms gives an end
                        // stamp five minutes after S.
                        path2 = path1.substring(0, path1.indexOf(".mp4")) + "_" + FILE_TIME.format(new Date(startTimestamp + dur)) + ".mp4";
                        LOGGER.debug("Saving tmp file to outFile => " + path2);
                    }
                } else {
                    path2 = path1;
                }
                File outFile = new File(getRecordedPath(), path2);
                if (tmpFile.renameTo(outFile)) {
                    LOGGER.debug("Saved video to recorded path : " + outFile.getAbsolutePath());
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Scans this camera's loop segments in listing order, which File.listFiles leaves unsorted. A
     * picture needs the single segment whose probed span contains the request time. A clip needs
     * one segment holding both ends, or a begin segment and an end segment. If nothing fits and a
     * later segment exists for a request under a week old, it reports error 1. Null is returned in
     * every no-match case.
     */
    private List findNeededRecordedFiles(MediaRequest request) {
        int csi = getCsiNum(request.getCamera());
        int channel = getChannelNum(request.getCamera());
        boolean requestBeforeRecorded = false;
        if (getRecordedPath() == null) {
            return null;
        }
        File dir = new File(getRecordedPath());
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().startsWith("main_" + csi + "_" + channel) && file.getName().endsWith(".mp4");
            }
        });
        if (files == null) {
            return null;
        }
        File videoBeginFile = null;
        File videoEndFile = null;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            long recordedTime = getRecordedFileTimestamp(file);
            if (recordedTime == -1) {
                continue;
            }
            // A segment that starts after the request shows that the requested time came before
            // any footage still kept.
            if (request.getTime() < recordedTime) {
                requestBeforeRecorded = true;
            }
            // picture
            if (request.getMediaType() == 0) {
                // contained in the file
                if (request.getTime() >= recordedTime && request.getTime() < recordedTime + RECORD_LENGTH) {
                    // The window is first checked from the name alone; the file is probed with
                    // FFprobe only once that check passes.
                    long dur = getVideoFileDuration(file);
                    if (dur > 0 && request.getTime() < recordedTime + dur) {
                        LOGGER.debug("Found picture file => " + file.getName() + " ; size = " + file.length() + " ; duration = " + dur);
                        ArrayList neededFiles = new ArrayList();
                        neededFiles.add(file);
                        return neededFiles;
                    }
                }
            } else if (request.getMediaType() == 1) {
                // Example: a request at R with 10 s before and 20 s after needs the range R −
                // 10000 to R + 20000 in milliseconds.
                long reqStartTime = request.getTime() - request.getDurationBefore()*1000;
                long reqStopTime = request.getTime() + request.getDurationAfter()*1000;

                // found video at the begin
                if (reqStartTime >= recordedTime && reqStartTime < recordedTime + RECORD_LENGTH) {
                    long dur = getVideoFileDuration(file);
                    if (dur > 0) {
                        long videoDuration = recordedTime + dur;
                        if (reqStartTime < videoDuration) {
                            LOGGER.debug("Found video begin file => " + file.getName() + " ; size = " + file.length() + " ; duration = " + dur);
                            if (reqStopTime < videoDuration) {
                                LOGGER.debug("Found video end file in same file => " + file.getName());
                                ArrayList neededFiles = new ArrayList();
                                neededFiles.add(file);
                                return neededFiles;
                            }
                            // Kept until an end segment turns up, because the listing order can
                            // put the end segment before or after the begin segment.
                            videoBeginFile = file;
                        }
                    }
                }
                // found requested video at the end
                else if (reqStopTime >= recordedTime && reqStopTime < recordedTime + RECORD_LENGTH) {
                    long dur = getVideoFileDuration(file);
                    if (dur > 0 && reqStopTime < recordedTime + dur) {

                        LOGGER.debug("Found video end file => " + file.getName() + " ; size = " + file.length() + " ; duration = " + dur);
                        if (videoBeginFile != null) {
                            LOGGER.debug("Video begin file also present => " + videoBeginFile.getName());
                            ArrayList neededFiles = new ArrayList();
                            neededFiles.add(videoBeginFile);
                            neededFiles.add(file);
                            return neededFiles;
                        } else {
                            videoEndFile = file;
                        }
                    }
                }

                // Covers the case where the end segment was listed before the begin segment.
                if (videoBeginFile != null && videoEndFile != null) {
                    LOGGER.debug("Video begin and end files are present");
                    ArrayList neededFiles = new ArrayList();
                    neededFiles.add(videoBeginFile);
                    neededFiles.add(videoEndFile);
                    return neededFiles;
                }
            }
        }

        if (requestBeforeRecorded && Clock.now() - request.getTime() <= 7 * 24 * 3600 * 1000) {
            LOGGER.debug("Recorded video not available any more");
            fireOnMediaError(1, request);
        }
        return null;
    }

    /**
     * Returns milliseconds from FFprobe's duration string, falling back to the stamp difference in
     * the name when probing gives nothing. Example: "299.872000" becomes "299" + "872" = 299872,
     * and "300" becomes 300000. A missing file gives 0.
     */
    private long getVideoFileDuration(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }

        long fileDuration = getRecordedFileDuration(file);
        MediaInformation mediaInfoFile = FFprobeKit.getMediaInformation(file.getAbsolutePath()).getMediaInformation();
        if (mediaInfoFile == null) {
            LOGGER.warn("Unable to get media information for file : " + file.getAbsolutePath());
            return fileDuration;
        }
        String strDuration = mediaInfoFile.getDuration();
        if (strDuration == null) {
            LOGGER.warn("Unable to get media duration for file : " + file.getAbsolutePath());
            return fileDuration;
        }
        int idx = strDuration.indexOf(".");
        long duration;
        if (idx != -1) {
            duration = Long.parseLong(strDuration.substring(0, idx) + strDuration.substring(idx + 1, idx + 4));
        } else {
            duration = Long.parseLong(strDuration) * 1000;
        }
        return duration;
    }

    /**
     * Skips three underscore tokens (main, csi, channel) and parses the fourth as the UTC start,
     * stripping .mp4 when it is the last token. This reads both main_c_ch_start.mp4 and
     * main_c_ch_start_end.mp4, and returns -1 when parsing fails.
     */
    final long getRecordedFileTimestamp(File file) {
        StringTokenizer st = new StringTokenizer(file.getName(), "_");
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String timestamp = st.nextToken();
        if (!st.hasMoreTokens()) {
            timestamp = timestamp.substring(0, timestamp.indexOf(".mp4"));
        }
        synchronized (FILE_TIME) {
            try {
                return FILE_TIME.parse(timestamp).getTime();
            } catch (NumberFormatException nfe) {
                LOGGER.error("Error parsing recorded file date/time (nfe) : " + timestamp, nfe);
                return -1;
            } catch (ParseException e) {
                LOGGER.error("Error parsing recorded file date/time : " + timestamp, e);
                return -1;
            }
        }
    }

    /**
     * End stamp minus start stamp in milliseconds, with one-second precision; returns -1 for a
     * one-stamp name or a stamp that fails to parse. Example: stamps five minutes apart give
     * 300000.
     */
    private long getRecordedFileDuration(File file) {
        StringTokenizer st = new StringTokenizer(file.getName(), "_");
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String timestamp1 = st.nextToken();
        if (!st.hasMoreTokens()) {
            return -1;
        } else {
            String timestamp2 = st.nextToken();
            timestamp2 = timestamp2.substring(0, timestamp2.indexOf(".mp4"));
            synchronized (FILE_TIME) {
                try {
                    return FILE_TIME.parse(timestamp2).getTime() - FILE_TIME.parse(timestamp1).getTime();
                } catch (NumberFormatException nfe) {
                    LOGGER.error("Error parsing recorded file duration (nfe) : " + timestamp1 + " - " + timestamp2, nfe);
                    return -1;
                } catch (ParseException e) {
                    LOGGER.error("Error parsing recorded file duration : " + timestamp1 + " - " + timestamp2, e);
                    return -1;
                }
            }
        }

    }

    /**
     * Before init finishes, only ignitionOn is stored. After that, when recording follows
     * ignition, each event starts a thread that takes the qCarRecorderMap lock and reads
     * ignitionOn only then, so the latest state wins if several threads queue up.
     */
    @Override
    public void event(int eventType, Event eventObject) {
        switch (eventType) {
        case 0:
            ignitionOn = ((IgnitionEvent) eventObject).isOn();
            if (!initDone) {
                return;
            }
            if (!paramAlwaysRecord) { // recording managed by ignition state
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        synchronized (qCarRecorderMap) {
                            if (ignitionOn) {
                                startRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                });
                thread.start();
            }
            break;
        }
    }

    /**
     * Inverse of getCsiNum and getChannelNum together; any pair outside those five cameras gives
     * -1.
     */
    private int getCameraNum(int csiNum, int channelNum) {
        switch (csiNum) {
        case 0:
            switch (channelNum) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 16;
            }
            return -1;
        case 1:
            switch (channelNum) {
            case 0:
                return 4;
            case 1:
                return 8;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Any id that is not one of the five single-bit camera ids gives -1.
     */
    private int getChannelNum(int cameraNum) {
        switch (cameraNum) {
        case 1:
            return 0;
        case 2:
            return 1;
        case 16:
            return 2;
        case 4:
            return 0;
        case 8:
            return 1;
        }
        return -1;
    }

    private int getCsiNum(int cameraNum) {
        switch (cameraNum) {
        case 1:
            return 0;
        case 2:
            return 0;
        case 16:
            return 0;
        case 4:
            return 1;
        case 8:
            return 1;
        }
        return -1;
    }

    private int cameraSetup[][];

    /**
     * Registered on each QCarCamera as soon as it opens; errors are only logged, and nothing is
     * closed or retried.
     */
    private class ErrorHandler implements OnErrorCB {
        public void onError(int errType, int errCode, byte errText[], int csiNum, int channelNum) {
            LOGGER.debug("errType = " + errType + " errCode = " + errCode + " errText = " + new String(errText) + " csiNum = " + csiNum + " channelNum = " + channelNum);
        }
    }

    /**
     * Every 500 ms, rewrites the overlay of each present channel on ports 0 and 1 with a localized
     * position label, the time and the status monitor's count, or 0 when there is no monitor. A
     * port without an OSD is skipped.
     */
    private class OsdThread extends Thread {
        @SuppressWarnings("deprecation")
        public void run() {
            while (true) {
                for (int i = 0; i < 2; i++) {
                    QCarOsd osd = (QCarOsd) qCarOsdMap.get(i);
                    Camera camera = getCamera(i, 0);
                    if (camera == null) {
                        return;
                    }
                    boolean highres = camera.isHighRes();
                    if (osd != null) {
                        String date = OSD_TIME.format(new Date());
                        int speed = 0;
                        if (adapterService.getStatusMonitor() != null) {
                            speed = adapterService.getStatusMonitor().getCount(); // km/h
                        }

                        for (int ch = 0; ch < 3; ch++) {
                            camera = getCamera(i, ch);
                            if (camera != null && camera.isPresent()) {
                                String osdText = null;
                                if (i == 0) {
                                    switch (ch) {
                                    case 0:
                                        osdText = applicationContext.getResources().getString(R.string.cameraExtFront);
                                        break;
                                    case 1:
                                        osdText = applicationContext.getResources().getString(R.string.cameraExtRear);
                                        break;
                                    case 2:
                                        osdText = applicationContext.getResources().getString(R.string.cameraExtDriver);
                                        break;
                                    }

                                } else if (i == 1) {
                                    switch (ch) {
                                    case 0:
                                        osdText = applicationContext.getResources().getString(R.string.cameraExtLeft);
                                        break;
                                    case 1:
                                        osdText = applicationContext.getResources().getString(R.string.cameraExtRight);
                                        break;
                                    }
                                }
                                osdText = osdText + " - " + date + " - " + speed + " km/h";
                                // The slot index equals the channel number, so channel 2 writes
                                // slot 2 even though initOsd prepared only slots 0 and 1.
                                osd.setOsd(ch, osdText.getBytes(), ch, highres ? 50 : 28, highres ? 1050 : 700);
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
