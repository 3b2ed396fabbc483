/*
 * Tracks and downloads attachments announced by event 210. Each attachment gets a folder under
 * DOWNLOADS_DIR, named by its reference id, that holds a serialized metadata file and, once
 * fetched, the downloaded file. start links the device adapter and event service, deletes expired
 * downloads, queues pending ones found on disk and launches one background thread running run.
 * Public calls such as registerAttachment and the prioritize methods change the shared queue under
 * its own lock and wake that thread by notifying on the thread object. The thread downloads the
 * head of the queue over HTTP with retries, tells listeners on success, and waits up to five
 * seconds when idle or offline.
 */
package com.zenvolio.service.attachments;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.implementations.AndroidDevice;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AttachmentOperationEvent;
import com.zenvolio.service.event.types.AttachmentOperationResultEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.attachments.Attachment;
import com.zenvolio.service.model.attachments.OperationResult;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * System Service responsible for managing attachment downloads.
 * 
 * Attachments are handled by their reference ID in this service. For each
 * attachment a separate sub path under the attachments path is created. In this
 * folder the meta data for the download is stored (metadata). When an attachment is
 * downloaded succesfully it is kept under this folder so that it can be used by
 * reference.
 * 
 */
public class AttachmentService implements ConfigurationObserver, EventObserver, ServiceComponent, Runnable {
    
    private static final Logger LOG = LogManager.createLogger("attachments.AttachmentsService");

    /**
     * Root for per-reference folders; the static block creates it at class load, so every later
     * path check can resolve it canonically.
     */
    public static final File DOWNLOADS_DIR = new File(FileUtil.getAppFilesDirectory(), "/attachments/downloads/");
    
    /**
     * Holds the single fixed temporary file every download is written through; downloads run one
     * at a time on the one download thread.
     */
    private static final File TEMP_DIR;
    
    /**
     * Flat folder of copies that keepAttachmentFile makes, keyed only by the attachment's file
     * name.
     */
    private static final File KEEP_DIR;
    
    static {
        // Runs once at class load, before any instance exists, so all three folders are present
        // before start or any public method touches them.
        if (!DOWNLOADS_DIR.exists()) {
            DOWNLOADS_DIR.mkdirs();
        }
        TEMP_DIR = new File(FileUtil.getAppFilesDirectory(), "/attachments/temp/");
        if (!TEMP_DIR.exists()) {
            TEMP_DIR.mkdirs();
        }
        KEEP_DIR = new File(FileUtil.getAppFilesDirectory(), "/attachments/keep/");
        if (!KEEP_DIR.exists()) {
            KEEP_DIR.mkdirs();
        }
    }
    
    /**
     * Each reference folder always contains this one entry once registered, which is why
     * hasDownloadedFiles looks for more than one entry.
     */
    private static final String METADATA_FILE_NAME = "metadata";
    
    /**
     * Keys read from the configuration map passed to configurationUpdated; values arrive as
     * strings.
     */
    private static final String URL_PARAM = "paramGetURL";
    private static final String RETRIES_PARAM = "paramDownloadRetries";
    private static final String KEEP_TRYING_PARAM = "paramDownloadKeepTrying";

    private DeviceAdapter adapterService;
    
    private EventService eventService;
    
    private StateManager connectionState;

    /**
     * Reference ids waiting for download, head first; every change happens while holding this
     * object's monitor, and run peeks rather than polls, so an id stays queued until its attempt
     * ends.
     */
    private Deque downloadQueue;
    
    /**
     * Besides running run, this thread object is the monitor for wait and notify, so wakers must
     * synchronize on it before calling notify.
     */
    private Thread downloadThread;

    /**
     * Connectivity of the device adapter, taken once in start and read by canDownload on Android
     * devices.
     */
    private ConnectionState deviceInfo;

    private String url;
    /**
     * Stays 0 until configured; with 0, the first failed attempt already reaches tries >=
     * maxRetries, so each download is tried once.
     */
    private int maxRetries;
    private boolean keepTrying;
    
    /**
     * Copy-on-write so that notifyListenersDownloaded can iterate a snapshot on the download
     * thread while other threads add or remove listeners.
     */
    private List listeners; /* of AttachmentListener */
    
    @Override
    public String getServiceId() {
        return AttachmentService.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        // Naming DeviceAdapter and EventService here is what lets start expect both in the
        // services array; start dereferences both without a null check.
        return new String[] { DeviceAdapter.class.getName(), EventService.class.getName() };
    }

    @Override
    public void start(ServiceComponent[] services, Context context) {
        for (ServiceComponent component : services) {
            if (component instanceof DeviceAdapter) {
                adapterService = (DeviceAdapter) component;
            }
            else if (component instanceof EventService) {
                eventService = (EventService) component;
            }
        }
        
        deviceInfo = adapterService.getConnectivity();
        connectionState = FWController.getInstance().getStateManager();
        
        // 210: attachment operation events
        eventService.addObserver(this, new int[] { 210 });
        
        downloadQueue = new ArrayDeque();
        
        try {
            // A failure here is only logged, so start continues to fill the queue and launch the
            // thread.
            removeObsoleteAttachments();
        }
        catch (IOException e) {
            LOG.warn("Error while trying to clean obsolete attachments : " + e.getMessage(), e);
        }
        
        try {
            fillDownloadQueue();
        }
        catch (IOException e) {
            LOG.warn("Error while trying to fill the download queue : " + e.getMessage(), e);
        }
        
        // Created before the thread starts, so the first successful download can notify without a
        // null list.
        listeners = new CopyOnWriteArrayList();
        downloadThread = new Thread(this, "ATTACHMENT_DOWNLOAD");
        downloadThread.start();
    }

    @Override
    public void stop() {
    }
    
    @Override
    public String getServiceConfigurationId() {
        return "attachments";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.attachments;
    }

    @Override
    public void configurationUpdated(final Map parameters) {
        String strURL = (String) parameters.get(URL_PARAM);
        if (strURL != null) {
            url = strURL;
        }
        String strRetries = (String) parameters.get(RETRIES_PARAM);
        if (strRetries != null) {
            maxRetries = Integer.parseInt(strRetries);
        }
        String strTrying = (String) parameters.get(KEEP_TRYING_PARAM);
        if (strTrying != null) {
            keepTrying = Boolean.valueOf(strTrying).booleanValue();
        }
    }

    @Override
    public void event(int eventId, Event event) {
        if (eventId == 210) {
            AttachmentOperationEvent attEvent = (AttachmentOperationEvent) event;
            List attachments = attEvent.getOperation().getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment current : (List<Attachment>) attachments) {
                    registerAttachment(current);
                }
            }
            notifyOperationOk(attEvent.getOperation().getId(), null);
        }
    }
    
    /**
     * Removing first keeps each listener in the list once; re-adding an existing listener moves it
     * to the end of the notification order.
     */
    public void addListener(final AttachmentListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }
    
    public void removeListener(final AttachmentListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Does nothing when the reference folder already exists, so a duplicate registration neither
     * rewrites metadata nor re-queues. Otherwise it creates the folder, writes the metadata,
     * appends the id to the back of the queue and wakes the download thread. An id that resolves
     * outside DOWNLOADS_DIR is rejected up front.
     */
    public void registerAttachment(final Attachment attachment) {
        File path = getAttachmentDir(attachment.getReferenceId());
        if (path == null) {
            LOG.error("Invalid attachment reference id : " + attachment.getReferenceId());
            return;
        }
        if (!attachmentExists(attachment.getReferenceId())) {
            // If the folder cannot be created nothing is written or queued; if writing the
            // metadata fails, the empty folder stays and later registrations of the same id are
            // skipped.
            if (path.mkdirs()) {
                File metaData = new File(path, METADATA_FILE_NAME);
                try {
                    writeMetadata(attachment, metaData);
                    LOG.debug("Registered attachment : " + attachment.getReferenceId());
                    // Removing before adding keeps an id in the queue at most once.
                    synchronized (downloadQueue) {
                        downloadQueue.remove(attachment.getReferenceId());
                        downloadQueue.addLast(attachment.getReferenceId());
                    }
                    // Wakes run if it is in its five-second wait, so the new item does not wait
                    // for the timeout.
                    synchronized (downloadThread) {
                        downloadThread.notify();
                    }
                }
                catch (IOException e) {
                    LOG.error("Unable to write attachment meta-data : " + metaData.getAbsolutePath());
                }
            }
            else {
                LOG.error("Unable to create attachment path : " + path.getAbsolutePath());
            }
        }
    }
    
    /**
     * Returns null instead of throwing when the id is invalid or the metadata cannot be read or
     * deserialized; callers must check for null.
     */
    public Attachment loadAttachment(String referenceId) {
        try {
            return readMetadata(referenceId);
        }
        catch (IOException | ClassNotFoundException e) {
            LOG.error("Unable to read attachment meta-data for referenceId : " + referenceId);
        }
        return null;
    }
    
    /**
     * The metadata file counts as one entry, so more than one entry means a downloaded file is
     * present. For example, a folder holding only metadata lists 1 entry and gives false, and
     * metadata plus report.pdf lists 2 and gives true.
     */
    public boolean hasDownloadedFiles(String referenceId) {
        File path = getAttachmentDir(referenceId);
        if (path != null && path.exists()) {
            File[] files = path.listFiles();
            if (files != null && files.length > 1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only deletes folders; ids still in the queue stay there until run fails to read their
     * metadata and drops them.
     */
    public void removeAttachments(final List referenceIds) {
        Iterator it = referenceIds.iterator();
        while (it.hasNext()) {
            String referenceId = (String) it.next();
            deleteAttachment(referenceId);
        }
    }
    
    /**
     * Deletes the folder's direct entries one level deep and then the folder; File.delete does not
     * remove a non-empty folder, so any leftover entry makes the final delete fail and only a
     * warning is logged.
     */
    public void deleteAttachment(String referenceId) {
        File path = getAttachmentDir(referenceId);
        if (path != null) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++ ) {
                    File file = files[i];
                    LOG.debug("Removing file : " + file.getName() + " for reference id : " + referenceId);
                    if (!file.delete()) {
                        LOG.warn("Failed to remove file : " + file.getName() + " for reference id : " + referenceId);
                    }
                }
            }
            LOG.debug("Removing attachment path : " + referenceId);
            if (!path.delete()) {
                LOG.warn("Failed to remove attachment path : " + referenceId);
            }
        }
    }
    
    /**
     * Moves the id to the head of the queue, adding it if absent, then wakes the download thread;
     * it does not check that the id was ever registered.
     */
    public void prioritizeDownload(String referenceId) {
        if (referenceId != null) {
            synchronized (downloadQueue) {
                downloadQueue.remove(referenceId);
                downloadQueue.addFirst(referenceId);
            }
            synchronized (downloadThread) {
                downloadThread.notify();
            }
        }
    }
    
    /**
     * Each id is pushed to the head in turn, so the last one in the list ends up first: given [a,
     * b] and a queue of [c], the queue becomes [b, a, c]. The whole list is applied under one
     * lock, so the thread never sees a partial reorder.
     */
    public void prioritizeDownloads(final List referenceIds) {
        if (referenceIds != null && !referenceIds.isEmpty()) {
            synchronized (downloadQueue) {
                Iterator it = referenceIds.iterator();
                while (it.hasNext()) {
                    String current = (String) it.next();
                    LOG.debug("Prioritizing download of attachment : " + current);
                    downloadQueue.remove(current);
                    downloadQueue.addFirst(current);
                }
            }
            synchronized (downloadThread) {
                downloadThread.notify();
            }
        }
    }
    
    /**
     * Copies the downloaded file into KEEP_DIR under its file name, only when a download exists
     * and no kept file of that name is present yet; with two references using the same file name,
     * the first one kept wins.
     */
    public void keepAttachmentFile(final String referenceId) {
        if (referenceId != null && hasDownloadedFiles(referenceId)) {
            try {
                Attachment attachment = readMetadata(referenceId);
                File file = new File(KEEP_DIR, attachment.getFileName());
                // Rejects a file name that would place the copy anywhere other than directly
                // inside KEEP_DIR.
                if (!isDirectChild(KEEP_DIR, file)) {
                    LOG.error("Invalid attachment file name for referenceId : " + referenceId);
                    return;
                }
                if (!file.exists()) {
                    FileUtil.copyFile(attachment.getFilePath(), file);
                    LOG.debug("Keeping attachment file : " + attachment.getFileName() + " for later use");
                }
            }
            catch (IOException | ClassNotFoundException e) {
                LOG.error("Unable to read attachment meta-data for referenceId : " + referenceId);
            }
        }
    }
    
    /**
     * True only when a file with this attachment's name sits directly in KEEP_DIR; since the match
     * is by name alone, a kept copy from another reference with the same name also counts.
     */
    public boolean isKeptAttachment(final String referenceId) {
        if (referenceId != null && hasDownloadedFiles(referenceId)) {
            try {
                Attachment attachment = readMetadata(referenceId);
                File file = new File(KEEP_DIR, attachment.getFileName());
                return isDirectChild(KEEP_DIR, file) && file.exists();
            }
            catch (IOException | ClassNotFoundException e) {
                LOG.error("Unable to read attachment meta-data for referenceId : " + referenceId);
            }
        }
        return false;
    }
    
    /**
     * Returns the kept files newest first; the list from Arrays.asList is fixed-size, and an
     * unreadable folder yields an empty list.
     */
    public List getKeptFiles() {
        File[] files = KEEP_DIR.listFiles();
        if (files != null) {
            Arrays.sort(files, new LastModifiedComparator(this));
            return Arrays.asList(files);
        }
        return new ArrayList();
    }
    
    /**
     * The result of delete is ignored, so the debug message is logged whether or not the file was
     * removed.
     */
    public void deleteKeptFile(final File file) {
        if (file != null) {
            file.delete();
            LOG.debug("Deleting kept attachment file : " + file.getName());
        }
    }
    
    /**
     * Deletes each kept file, newest first, ignoring individual failures.
     */
    public void deleteAllKeptFiles() {
        List files = getKeptFiles();
        if (files != null) {
            Iterator it = files.iterator();
            while (it.hasNext()) {
                File file = (File) it.next();
                file.delete();
            }
        }
        LOG.debug("Deleted all kept attachments");
    }
    
    /**
     * Returns null unless the id names exactly one level below DOWNLOADS_DIR; for example "../x"
     * or "a/b" resolves to a parent other than DOWNLOADS_DIR and gives null.
     */
    private File getAttachmentDir(String referenceId) {
        File dir = new File(DOWNLOADS_DIR, referenceId);
        return isDirectChild(DOWNLOADS_DIR, dir) ? dir : null;
    }
    
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the parent
     * is checked. Any IOException while resolving counts as not a direct child.
     */
    private static boolean isDirectChild(final File base, final File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base.getCanonicalFile());
        }
        catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Checks only for the folder's presence, not its contents, so a folder whose metadata write
     * failed still counts as existing.
     */
    private boolean attachmentExists(String referenceId) {
        return new File(DOWNLOADS_DIR, referenceId).exists();
    }
    
    /**
     * Stores the attachment with Java object serialization, replacing any previous content of the
     * file; readMetadataFile reverses it.
     */
    private void writeMetadata(final Attachment attachment, final File file) throws IOException {
        ObjectOutputStream os = null;
        FileOutputStream is = null;
        try {
            file.createNewFile();
            is = new FileOutputStream(file);
            os = new ObjectOutputStream(is);
            os.writeObject(attachment);
            os.flush();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    LOG.error("IOException caught", e);
                }
            }
        }
    }

    /**
     * An invalid id becomes an IOException, so callers handle it the same way as a missing or
     * unreadable metadata file.
     */
    private Attachment readMetadata(final String referenceId) throws IOException, ClassNotFoundException {
        File dir = getAttachmentDir(referenceId);
        if (dir == null) {
            throw new IOException("Invalid attachment reference id : " + referenceId);
        }
        return readMetadataFile(new File(dir, METADATA_FILE_NAME));
    }
    
    /**
     * Deserializes one object and casts it to Attachment; ClassNotFoundException propagates to the
     * caller.
     */
    private Attachment readMetadataFile(final File file) throws IOException, ClassNotFoundException {
        ObjectInputStream is = null;
        FileInputStream fise = null;
        try {
            fise = new FileInputStream(file);
            is = new ObjectInputStream(fise);
            return (Attachment) is.readObject();
        }
        finally {
            if (fise != null) {
                try {
                    fise.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    LOG.error("IOException caught", e);
                }
            }
        }
    }
    
    /**
     * Deletes only the downloaded file of each attachment whose validUntil has passed, keeping its
     * folder and metadata. With only metadata left, hasDownloadedFiles turns false, and
     * fillDownloadQueue's validUntil check keeps the expired id from being queued again.
     */
    private void removeObsoleteAttachments() throws IOException {
        if (!DOWNLOADS_DIR.exists()) {
            return;
        }
        File[] paths = DOWNLOADS_DIR.listFiles();
        if (paths != null) {
            for (File path : paths) {
                if (path.isDirectory()) {
                    String referenceId = path.getName();
                    if (hasDownloadedFiles(referenceId)) {
                        Attachment attachment = loadAttachment(referenceId);
                        if (attachment != null && attachment.getValidUntil() < Clock.now()) {
                            LOG.debug("Removing obsolete file : " + attachment.getFilePath().getName() + " for reference id : " + referenceId);
                            attachment.getFilePath().delete();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds pending work from disk: each folder without a downloaded file whose metadata is
     * readable and still valid is queued.
     */
    private void fillDownloadQueue() throws IOException {
        if (!DOWNLOADS_DIR.exists()) {
            return;
        }
        File[] paths = DOWNLOADS_DIR.listFiles();
        if (paths != null) {
            List sorting = new ArrayList();
            for (File path : paths) {
                if (path.isDirectory()) {
                    String referenceId = path.getName();
                    if (!hasDownloadedFiles(referenceId)) {
                        Attachment attachment = loadAttachment(referenceId);
                        if (attachment != null && attachment.getValidUntil() > Clock.now()) {
                            long lastModified = path.lastModified();
                            // The folder's last-modified time is the sort key used by
                            // DownloadEntry.
                            sorting.add(new DownloadEntry(this, referenceId, lastModified));
                        }
                    }
                }
                else {
                    LOG.warn("Expecting directories only : " + path.getAbsolutePath());
                }
            }
            if (!sorting.isEmpty()) {
                // Entries are sorted oldest first and each is pushed to the head, so the newest
                // ends up first: times 100 and 200 give a queue of [200-entry, 100-entry, ...].
                // Ids already queued are moved rather than duplicated.
                Collections.sort(sorting);
                Iterator it = sorting.iterator();
                while (it.hasNext()) {
                    DownloadEntry current = (DownloadEntry) it.next();
                    synchronized (downloadQueue) {
                        downloadQueue.remove(current.referenceId);
                        downloadQueue.addFirst(current.referenceId);
                    }
                }
            }
        }
    }
    
    /**
     * Posts result event 211 only when there is an operation id; the log messages are written
     * either way.
     */
    private void notifyOperationOk(String operationId, List warnings) {
        LOG.info("Sending operation result for operationId: " + operationId);
        LOG.debug("notifyOperationOK() warnings = " + warnings);
        
        if (operationId != null) {
            eventService.postEvent(211, new AttachmentOperationResultEvent(OperationResult.getOK(operationId, warnings)));
        }
    }
    
    private void notifyOperationNok(String operationId, Throwable cause, List messages) {
        LOG.error("Error while processing attachment update event", cause);
        if (operationId == null) {
            return;
        }
        eventService.postEvent(211, new AttachmentOperationResultEvent(OperationResult.getNOK(operationId, cause, messages)));
    }

    @Override
    public void run() {
        while (true) {
            
            String referenceId = null;
            synchronized (downloadQueue) {
                referenceId = (String) downloadQueue.peekFirst();
            }
            
            if (referenceId != null && canDownload()) {
                
                // An id can be queued twice over time, for example through prioritizeDownload
                // after a finished download, so a completed one is just dropped.
                if (hasDownloadedFiles(referenceId)) {
                    synchronized (downloadQueue) {
                        downloadQueue.remove(referenceId);
                    }
                    LOG.debug("Attachment was already downloaded for : " + referenceId);
                    continue;
                }
                
                Attachment attachment = null;
                try {
                    attachment = readMetadata(referenceId);
                }
                catch (Exception e) {
                    // Unreadable or invalid metadata removes the id for good from this pass; only
                    // a later fillDownloadQueue can queue it again.
                    synchronized (downloadQueue) {
                        downloadQueue.remove(referenceId);
                    }
                    LOG.debug("Unable to read attachment meta-data, removing from queue : " + referenceId);
                    continue;
                }
                
                String urlString = url;
                // The file name comes from stored metadata, so it is checked to land directly in
                // the reference folder before anything is written there.
                File localFile = new File(getAttachmentDir(referenceId), attachment.getFileName());
                if (!isDirectChild(getAttachmentDir(referenceId), localFile)) {
                    synchronized (downloadQueue) {
                        downloadQueue.remove(referenceId);
                    }
                    LOG.debug("Invalid attachment file name, removing from queue : " + referenceId);
                    continue;
                }
                String localPath = localFile.getAbsolutePath();
                String tmpPath = TEMP_DIR.getAbsolutePath() + File.separatorChar + "download_tmp";
                Map parameters = new HashMap();
                
                // On Android the id is a prefix ("IMEI_" when the device reports an IMEI,
                // otherwise "ANDROID_") plus the adapter's device id. Otherwise it is "IMEI_" plus
                // the remote serial, and the item is skipped while the remote connection is down.
                String deviceId = "";
                
                if (FWController.getInstance().isAndroidDevice()) {
                    if (((AndroidDevice) FWController.getInstance().getDeviceAdapter().getDeviceInfo()).isImeiAvailable()) {
                        deviceId += "IMEI_";
                    }
                    else {
                        deviceId += "ANDROID_";
                    }
                    deviceId += adapterService.getDeviceInfo().getDeviceId();
                }
                else {
                    if (connectionState.isRemoteConnected() && connectionState.getRemoteSerial() != null) {
                        deviceId = "IMEI_" + connectionState.getRemoteSerial();
                    }
                    else {
                        LOG.debug("Remote connection is not active for attachment download");
                        continue;
                    }
                }
                
                parameters.put("bep-tro", deviceId);
                parameters.put("bep-rid", attachment.getReferenceId());
                parameters.put("bep-ridx", "" + attachment.getIndex());
                parameters.put("bep-uid", attachment.getUniqueId());
                
                // Only IOException is caught; tries counts failures, so with maxRetries 3 the
                // third failure ends the attempts.
                int tries = 0;
                boolean success = false;
                while (!success) {
                    try {
                        LOG.debug("Downloading attachment with reference : " + referenceId);
                        // Downloads into the shared temp path with the parameters map and the
                        // configured URL, then places the result at localPath.
                        HttpUtil.downloadFile(urlString, localPath, parameters, tmpPath);
                        LOG.debug("Downloaded attachment with reference : " + referenceId + " successfully");
                        success = true;
                        // Listeners are called on this thread before the id leaves the queue; a
                        // listener that blocks stalls all further downloads.
                        notifyListenersDownloaded(attachment);
                        synchronized (downloadQueue) {
                            downloadQueue.remove(referenceId);
                        }
                    }
                    catch (IOException e) {
                        LOG.warn("Failed to download file for : " + referenceId + " due to : " + e.getMessage());
                        success = false;
                        tries += 1;
                        if (tries >= maxRetries) {
                            // With keepTrying the id goes to the back of the queue so other items
                            // get a turn; without it the id is dropped until a restart or refill
                            // queues it again.
                            if (keepTrying) {
                                LOG.info("Moving attachment download to back of the queue after " + maxRetries + " failed attempts : " + referenceId);
                                synchronized (downloadQueue) {
                                    downloadQueue.remove(referenceId);
                                    downloadQueue.addLast(referenceId);
                                }
                            }
                            else {
                                LOG.info("Removing attachment download from the queue after " + maxRetries + " failed attempts : " + referenceId);
                                synchronized (downloadQueue) {
                                    downloadQueue.remove(referenceId);
                                }
                            }
                            break;
                        }
                    }
                }
                
            }
            
            // The queue and connectivity are re-checked after each item, so the thread keeps
            // working without pausing while items remain and it can download.
            if (downloadQueue.isEmpty() || !canDownload()) {
                synchronized (downloadThread) {
                    try {
                        // Returns after five seconds or earlier on a notify from
                        // registerAttachment or the prioritize methods.
                        downloadThread.wait(5000);
                        if (keepTrying) {
                            // With keepTrying, each wait ends with a rescan of disk, which queues
                            // again any valid attachment still lacking its file, including ones
                            // dropped after failed attempts.
                            fillDownloadQueue();
                        }
                    }
                    catch (InterruptedException e) {
                        LOG.warn(e.getMessage(), e);
                    }
                    catch (IOException e) {
                        LOG.warn("Error while trying to fill the download queue : " + e.getMessage(), e);
                    }
                }
            }
            
        }
    }
    
    /**
     * Android devices need their own connectivity; other devices need an active remote connection
     * with a known serial, the same condition run uses for the device id.
     */
    private boolean canDownload() {
        if (FWController.getInstance().isAndroidDevice()) {
            return deviceInfo != null && deviceInfo.isConnected();
        }
        return (connectionState.isRemoteConnected() && connectionState.getRemoteSerial() != null);
    }
    
    /**
     * Calls listeners in list order on the download thread; an exception thrown by one listener
     * stops the rest and escapes into run.
     */
    private void notifyListenersDownloaded(final Attachment attachment) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((AttachmentListener) it.next()).attachmentDownloaded(attachment);
        }
    }
    
}
