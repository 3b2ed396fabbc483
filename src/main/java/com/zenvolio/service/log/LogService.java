/*
 * Uploads rolled log files over HTTP and can copy the device's logcat into the log4j files.
 * Configuration arrives through configurationUpdated. start wires in the adapter, configuration
 * and event services and starts a repeating one-minute timer whose ticks call startUpload.
 * startUpload lists the rolled files into pendingFiles, oldest first, and starts one background
 * thread. That thread's run loop posts the files one at a time, waits while offline or roaming,
 * and gives up after five failures in a row. Network events keep the roaming flag current.
 */
package com.zenvolio.service.log;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class LogService implements ConfigurationObserver, EventObserver, TimerListener, ServiceComponent, Runnable {
    static final Logger LOG = LogManager.createLogger("log.LogService");
    static final Logger SYSTEM_LOG = LogManager.createLogger("system");
    private static final String NONE = "none";
    private static final String ALL = "all";
    /**
     * Set by each constructor call and read by collectLogFiles; because it is static, the last
     * instance built decides it.
     */
    private static String LOG_DIRECTORY = null;

    /**
     * Rebuilt by collectLogFiles and consumed from index 0 by run, which works on it from its own
     * thread.
     */
    private List pendingFiles;

    private DeviceAdapter adapterService;
    private EventService eventService;
    private ConfigurationService configService;

    /**
     * Non-null while an upload thread runs; run clears it on exit, which is what lets startUpload
     * start another.
     */
    private Thread uploadThread;
    private SystemLogCollector systemLogTask;
    private Context context;
    private ManagedTimer checkTimer;

    private boolean started;
    private boolean roaming;

    // Parameters
    private String postUrl;
    /**
     * "all" forces a rotation and upload and is written back as "none" after a full upload. The
     * value is also sent as log-type.
     */
    private String uploadLogFiles;
    private boolean uploadPeriodical;
    private boolean activeOnRoaming;
    private boolean systemLogEnabled;
    private String systemLogOutputFormat;
    private String systemLogFilter;
    private String systemLogBuffer;

    // Id
    private static final String PARAM_LOG_FILE_POST_URL = "paramLogFilePostURL";
    private static final String PARAM_UPLOAD_LOG_FILES = "paramUploadLogFiles";
    private static final String PARAM_UPLOAD_PERIODICAL = "paramUploadPeriodical";
    private static final String PARAM_ACTIVE_ON_ROAMING = "paramActiveOnRoaming";
    private static final String PARAM_SYSTEM_LOG_ENABLED = "paramSystemLogEnabled";
    private static final String PARAM_SYSTEM_LOG_OUTPUT_FORMAT = "paramSystemLogOutputFormat";
    private static final String PARAM_SYSTEM_LOG_FILTER = "paramSystemLogFilter";
    private static final String PARAM_SYSTEM_LOG_BUFFER = "paramSystemLogBuffer";

    public LogService() {
        this(LogService.class.getName());
    }

    public LogService(String id) {
        // The same logs directory Log4jLogger writes efficio.log into.
        LOG_DIRECTORY = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separator + "logs";
        LOG.debug("Logfile path = '" + LOG_DIRECTORY + "'");
        pendingFiles = Collections.synchronizedList(new ArrayList());
    }

    public String[] getServiceDependencies() {
        return new String[]{DeviceAdapter.class.getName(), ConfigurationService.class.getName(), EventService.class.getName()};
    }

    public String getServiceId() {
        return LogService.class.getName();
    }

    public String getServiceConfigurationId() {
        return "debug";
    }

    public int getServiceConfigurationResourceId() {
        return R.xml.log;
    }

    /**
     * Picks the three dependencies out of components by type. EventService must be among them,
     * since addObserver is called on it next.
     */
    public void start(ServiceComponent[] components, Context context) {
        this.context = context;
        for (int t = 0; t < components.length; t++) {
            ServiceComponent currentComponent = components[t];
            if (currentComponent instanceof DeviceAdapter) {
                adapterService = (DeviceAdapter) currentComponent;
            } else if (currentComponent instanceof ConfigurationService) {
                configService = (ConfigurationService) currentComponent;
            } else if (currentComponent instanceof EventService)    {
                eventService = (EventService) currentComponent;
            }
        }

        // started is set before rotateLogs and startUpload because both do nothing until it is
        // true, so configuration received before start is acted on here.
        started = true;
        // Listen for network events (type 7)
        eventService.addObserver(this, new int[]{7});
        // With "all", rotateLogs both rolls the files and starts the upload; otherwise periodic
        // mode sends whatever rolled files already exist.
        if (ALL.equals(uploadLogFiles)) {
            rotateLogs();
        } else if (uploadPeriodical) {
            startUpload();
        }

        if (checkTimer == null) {
            // Fires every 60000 ms (1000 * 60L). It is created only once, so a second start keeps
            // the existing timer.
            checkTimer = new ManagedTimer(this, "LOGSERVICE_CHECKLOGS", 1000 * 60L);
            checkTimer.setRepeat(true);
            checkTimer.start();
        }

        // configurationUpdated starts or stops collection itself only once started is true, so the
        // flag read before start is applied here.
        if (systemLogEnabled) {
            startSystemLogCollection();
        } else {
            stopSystemLogCollection();
        }
    }

    public void stop() {
        if (checkTimer != null) {
            checkTimer.stop();
            checkTimer = null;
        }
        // An upload thread that is already running is not stopped here; it finishes on its own.
        stopSystemLogCollection();
    }

    /**
     * Only keys present in properties change state, and missing keys keep their earlier values.
     * Booleans are parsed with Boolean.valueOf, so anything but "true" in any case is false.
     */
    public void configurationUpdated(Map properties) {
        String s = (String)properties.get(PARAM_LOG_FILE_POST_URL);
        if (s != null) {
            postUrl = s;
        }

        s = (String) properties.get(PARAM_UPLOAD_LOG_FILES);
        if (s != null) {
            // Rotates only when the value changes to "all", so repeated updates with "all" do not
            // roll the files again. The comparison must run before uploadLogFiles is overwritten.
            if (ALL.equals(s) && !s.equals(uploadLogFiles)) {
                rotateLogs();
            }
            uploadLogFiles = s;
        }

        s = (String) properties.get(PARAM_UPLOAD_PERIODICAL);
        if (s != null) {
            uploadPeriodical = Boolean.valueOf(s).booleanValue();
        }

        s = (String) properties.get(PARAM_ACTIVE_ON_ROAMING);
        if (s != null) {
            activeOnRoaming = Boolean.valueOf(s).booleanValue();
        }

        s = (String) properties.get(PARAM_SYSTEM_LOG_OUTPUT_FORMAT);
        if (s != null) {
            systemLogOutputFormat = s;
        }

        s = (String) properties.get(PARAM_SYSTEM_LOG_FILTER);
        if (s != null) {
            systemLogFilter = s;
        }

        s = (String) properties.get(PARAM_SYSTEM_LOG_BUFFER);
        if (s != null) {
            systemLogBuffer = s;
        }

        // Handled last so that the format, filter and buffer from the same update are already
        // stored when collection restarts.
        s = (String) properties.get(PARAM_SYSTEM_LOG_ENABLED);
        if (s != null) {
            systemLogEnabled = Boolean.valueOf(s).booleanValue();
            if (started) {
                if (systemLogEnabled) {
                    startSystemLogCollection();
                } else {
                    stopSystemLogCollection();
                }
            }
        }
    }

    /**
     * Rolling every appender turns the current log into an uploadable backup before the upload is
     * attempted.
     */
    public void rotateLogs() {
        if (started) {
            LOG.info("Forcing log rotation");
            LogManager.rotateAllAppenders();
            startUpload();
        }
    }

    /**
     * synchronized, so two callers cannot both see uploadThread as null and start two threads;
     * uploadThread serves as the busy flag.
     */
    private synchronized void startUpload() {
        if (started && uploadThread == null) {
            collectLogFiles();

            // Start the uploading logs thread
            if (!pendingFiles.isEmpty() && uploadThread == null) {
                uploadThread = new Thread(this, "LOGFILE_UPLOADER");
                uploadThread.start();
            }
        }
    }

    private void collectLogFiles() {
        // listFiles returns null if the directory is missing or unreadable; then, as with zero
        // matches, pendingFiles keeps its old contents.
        File logs[] = new File(LOG_DIRECTORY).listFiles(new LogFileFilter(this));
        if (logs != null && logs.length != 0) {
            Arrays.sort(logs, new FileTimestampComparator(this));
            // Clearing and refilling makes the list mirror the directory, so uploaded and deleted
            // files drop out and new backups join in timestamp order.
            pendingFiles.clear();
            for (int t = 0; t < logs.length; t++) {
                pendingFiles.add(logs[t]);
            }
        }
    }

    public void run() {
        if (pendingFiles == null) {
            return;
        }

        ConnectionState cs = adapterService.getConnectivity();
        boolean upload = true;
        int error = 0;
        // Each pass ends by re-listing the directory, so backups rolled during the upload are sent
        // as well.
        while (!pendingFiles.isEmpty()) {
            cs = adapterService.getConnectivity();
            if (cs != null && cs.isConnected()) {
                if (activeOnRoaming || !roaming) {
                    // Fetch the first log file
                    File currentFile = (File)pendingFiles.get(0);
                    LOG.info("Uploading log file : " + currentFile.getName());

                    // Upload the file
                    Map parameters = new HashMap();
                    parameters.put("device-id", adapterService.getDeviceInfo().getDeviceId());
                    parameters.put("log-type", uploadLogFiles);
                    parameters.put("file-timestamp", "" + currentFile.lastModified());
                    if (HttpUtil.uploadFile(postUrl, currentFile.getAbsolutePath(), parameters, true)) {
                        // Succeeded, remove it
                        pendingFiles.remove(0);
                        currentFile.delete();
                        // error counts consecutive failures only, and one success resets it.
                        error = 0;
                    } else {
                        error++;
                        // Five failures in a row end the thread, with a 60 s pause after each of
                        // the first four. upload=false keeps the "all" setting, so a later timer
                        // tick tries again.
                        if (error >= 5) {
                            LOG.warn("Failed uploading log file : " + currentFile.getName());
                            upload = false;
                            break;
                        }

                        // Failed, wait a short while and then try again
                        try {
                            Thread.sleep(1000 * 60);
                        } catch (InterruptedException ie) {
                        }
                    }
                } else {
                    // Uploading is not allowed while roaming, wait a while
                    try {
                        Thread.sleep(1000 * 60);
                    } catch (InterruptedException ie) {
                    }
                }
            } else {
                // Not connected, wait a while
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException ie) {
                }
            }

            collectLogFiles();
        }

        // Disable future uploading
        if (upload && ALL.equals(uploadLogFiles)) {
            Map values = new HashMap();
            values.put(PARAM_UPLOAD_LOG_FILES, NONE);
            try {
                configService.updateValues("debug", values);
            } catch (Exception ex) {
            }
        }

        // Cleared last, because any startUpload call is a no-op until this point.
        uploadThread = null;
    }

    public void timerUpdate(ManagedTimer timer) {
        // Each tick uploads when periodic upload is on or a forced "all" upload is still pending.
        if (timer == checkTimer && (uploadPeriodical || ALL.equals(uploadLogFiles)) ) {
            startUpload();
        }
    }

    private void startSystemLogCollection() {
        // Stopping first replaces any running collector and resets the appenders before they are
        // changed again below.
        stopSystemLogCollection();

        // Reconfigure the log appenders
        de.mindpipe.android.logging.log4j.LogConfigurator logConfigurator = Log4jLogger.getAppender();
        // Logcat output stays off while logcat is read; otherwise each line logged through
        // SYSTEM_LOG would go back into logcat and be read again.
        logConfigurator.setUseLogCatAppender(false);
        logConfigurator.configure();

        // Create the commands
        ArrayList command = new ArrayList();
        command.add("-v");
        command.add(systemLogOutputFormat);
        command.add("-b");
        command.add(systemLogBuffer);

        StringTokenizer st = new StringTokenizer(systemLogFilter, " ");
        while (st.hasMoreTokens()) {
            command.add(st.nextToken());
        }

        // Run the process
        systemLogTask = (SystemLogCollector) new SystemLogCollector(this).execute(new ArrayList[]{command});
    }

    private void stopSystemLogCollection() {
        // Only an unfinished task is cancelled. The collector's read loop also checks isCancelled
        // after each line.
        if (systemLogTask != null && systemLogTask.getStatus() != AsyncTask.Status.FINISHED) {
            systemLogTask.cancel(true);
        }
        systemLogTask = null;

        // Reconfigure the log appenders
        de.mindpipe.android.logging.log4j.LogConfigurator logConfigurator = Log4jLogger.getAppender();
        // Logcat output is switched back on even when no collector was running.
        logConfigurator.setUseLogCatAppender(true);
        logConfigurator.configure();
    }

    public void event(int type, Event event) {
        // Only network events, type 7 as subscribed in start, are handled; the upload loop reads
        // roaming on its next pass.
        if (type == 7) {
            roaming = ((NetworkEvent)event).isRoaming();
        }
    }

}
