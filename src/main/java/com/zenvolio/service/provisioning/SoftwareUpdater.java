package com.zenvolio.service.provisioning;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.ConnectionState;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.config.ConfigurationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.event.types.ProvisioningEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.RequestSoftwareUpdateEvent;
import com.zenvolio.service.event.types.SmsEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.dialogs.SoftwareUpdateDialog;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.ApkInstaller;
import com.zenvolio.service.util.delta.DeltaPatcher;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.net.RemoteDeviceSocketFactory;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * Remote software update implementation
 */
public class SoftwareUpdater implements ConfigurationObserver, EventObserver, Runnable {
   //
   // constants
   //

   private static final Logger logger = LogManager.createLogger("provisioning.SoftwareUpdater");

   private static final String keyUpdateUrl = "paramUpdateURL";
   private static final String keyCheckInterval = "paramCheckInterval";
   private static final String keyFailedCheckInterval = "paramFailedCheckInterval";
   private static final String keyUpdateWhileRoaming = "paramUpdateWhileRoaming";
   private static final String keyDownloadFromRemoteDevice = "paramDownloadFromRemoteDevice";
   private static final String keyDeltaSoftwareUpdate = "paramDeltaSoftwareUpdate";

   private static final int EOF_MARKER                    = -1;
   //
   // static members
   //

   private static final int BUFFER_SIZE            = 2048;
   // temp file suffix
   static String tempFileSuffix            = "_update.tmp";

   // separator between the parts of an update file name
   private static String fileSeparator             = "_";

   // Max attempts to continue trying software download if it fails
   private static final int MAX_DOWNLOAD_ATTEMPTS = 3;

   static String filePrefix                = "efficio_";
   private static String currentApkSuffix          = "_current.apk";
   static String updateApkSuffix           = "_update.apk";
   static String deltaFileSuffix           = "_update-delta.dat";
   private static String updatesDirectory = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separatorChar + "updates" + File.separatorChar;

   // reference to provisioning components
   private Context context;
   private FWController controller;
   private DeviceAdapter adapters;
   private PersistenceStore persistence;
   private ConfigurationUpdater updateListener;
   private EventService eventBus;
   private ConfigurationService configManager;

   // updater thread
   private Thread updateThread;

   // configuration data
   private boolean updateWhileRoaming;
   private String updateUrl;
   private String remoteSerial;
   private boolean downloadFromRemoteDevice;
   private long checkInterval;
   private long failedCheckInterval;
   private boolean deltaUpdate;
   private boolean roaming; // indicates if the device is roaming
   private boolean unusedFlag;
   private String sourceApkPath;
   private boolean forceUpdate;

   //
   // static methods
   //

   /*
    * initialize the static members
    */
   static {
      // create updates directory if it does not exist
      File updatesDir = new File(updatesDirectory);
      if (!updatesDir.exists())
         updatesDir.mkdirs();
      FileUtil.setFilePermissions(updatesDir.getAbsolutePath(), "0755");
   }

   /*
    * constructor
    */
   public SoftwareUpdater(Context context, DeviceAdapter adapters, PersistenceStore persistence, ConfigurationService configManager, EventService eventBus, ConfigurationUpdater cup, Map config) {
      super();

      // remember the provisioning components
      this.context = context;
      this.controller = FWController.getInstance();
      this.adapters = adapters;
      this.persistence = persistence;
      this.configManager = configManager;
      this.eventBus = eventBus;

      this.updateListener = cup;

      configurationUpdated(config);

      // subscribe to network, SMS, remote connection, sync request and software update request events
      this.eventBus.addObserver(this, new int[] {
            7, 11, 17, 37, 54
      });
      // delete any old update files and process the existing software files
      cleanUpdateDirectory();
   }

   /*
    * check if an update is needed and start updating the device if one is available
    * this method is called asynchronously externally and the updater either spins up
    * or notifies a running updater (conform the semantics of this class)
    */
   public synchronized void checkForUpdate(boolean updateForced) {
      // nothing to do while a downloaded update is waiting to be installed
      if (findUpdateFile() != null) {
         return;
      }

      // update might still have to be downloaded again or a newer version might be available on the server
      // check if updater thread is running, create and start a new one only if it's not
      forceUpdate = updateForced;
      if (updateThread == null) {
         updateThread = new Thread(this, "ProvisioningThread");
         updateThread.start();
      } else {
         synchronized (updateThread) {
            updateThread.interrupt();
         }
      }

   }

   @Override
   public void configurationUpdated(Map config) {
      if (config == null)
         return;

      String temp = null;
      if ((temp = (String) config.get(keyUpdateUrl)) != null)
         updateUrl = temp;

      if ((temp = (String) config.get(keyCheckInterval)) != null)
         checkInterval = Long.parseLong(temp);

      if ((temp = (String) config.get(keyFailedCheckInterval)) != null)
         failedCheckInterval = Long.parseLong(temp);

      if ((temp = (String) config.get(keyUpdateWhileRoaming)) != null)
         updateWhileRoaming = Boolean.valueOf(temp).booleanValue();

      if ((temp = (String) config.get(keyDownloadFromRemoteDevice)) != null)
         downloadFromRemoteDevice = Boolean.valueOf(temp).booleanValue();

      if ((temp = (String) config.get(keyDeltaSoftwareUpdate)) != null)
         deltaUpdate = Boolean.valueOf(temp).booleanValue();
   }

   /*
    * implements the main loop of the provisioning thread. will be executed by a
    * new thread that is started by the checkForUpdate method
    */
   @Override
   public void run() {
      logger.debug("starting remote software update");
      String currentPackage = controller.getPackageName();
      int currentVersion = controller.getVersionNumber();
      ConnectionState connState = adapters.getConnectivity();
      // check for updates while thread is not interrupted
      while (true) {
         try {
            // check for data connection and roaming
            if (!connState.isConnected()) {
               logger.debug("Data connection is not available");
               // sleep for 5 minutes before checking for data connection
               Thread.sleep(300000);
               continue;
            } else if (!updateWhileRoaming && roaming) {
               logger.debug("Skipping software update check to server because of roaming.");
               updateListener.startUpdateThread();
               break;
            }

            DataInputStream dataIn = null;
            CloseableHttpClient httpClient = null;
            try {
               // build url with device id and current software version
               String url = updateUrl + "?device=" + adapters.getDeviceInfo().getDeviceId() + 
                     "&pkg=" + currentPackage + "&version=" + currentVersion
                     + "&dty=" + adapters.getDeviceInfo().getDeviceType();
               if (remoteSerial != null) {
                  url += "&remote=" + remoteSerial;
               }
               if (FWController.getInstance().isManagedDevice() || FWController.getInstance().isImsiReportingEnabled()){
                  url += "&imsi="+adapters.getConnectivity().getImsi();
               }
               if (forceUpdate){
                  url += "&force=true";
               }
               logger.debug("Request = " + url);
               HttpGet get = new HttpGet(url);
               httpClient = controller.hasDirectNetwork() ? HttpClientBuilder.create().build() : new DefaultHttpClient();

               // Unless the default socket factory is used, register a custom one for the request's scheme and port
               if (!controller.hasDirectNetwork()) {
                  RemoteDeviceSocketFactory socketFactory = new RemoteDeviceSocketFactory();
                  URL parsedUrl = new URL(url);
                  String protocol = parsedUrl.getProtocol();
                  int port = parsedUrl.getPort() != -1 ? parsedUrl.getPort() : parsedUrl.getDefaultPort();
                  cz.msebera.android.httpclient.conn.scheme.Scheme scheme = new cz.msebera.android.httpclient.conn.scheme.Scheme(protocol, port, socketFactory);
                  httpClient.getConnectionManager().getSchemeRegistry().register(scheme);

                  // Set the connection to be closed after the request
                  get.addHeader("Connection", "close");
               }

               // fire the request and fail if no entity was returned
               HttpEntity response = httpClient.execute(get).getEntity();
               if (response != null) {
                  InputStream stream = response.getContent();
                  dataIn = new DataInputStream(stream);
               } else {
                  // throw an exception
                  throw new IOException("Response entity not present");
               }

               // process the response
               // get the update server version information etc. if present
               String serverPackage = dataIn.readUTF();
               int serverVersion = dataIn.readInt();

               if (serverVersion == EOF_MARKER) {
                  logger.debug("unknown unit");
                  eventBus.postEvent(16, new ProvisioningEvent((short) 2));
               } else if (((serverVersion > 0) && (serverVersion > currentVersion)) || !currentPackage.equals(serverPackage)) {

                  logger.debug("update needed");
                  eventBus.postEvent(16, new ProvisioningEvent((short) 1));

                  // this field is read but not used
                  dataIn.readUTF();

                  // extract the update data
                  String updateServerName = dataIn.readUTF();
                  int updateServerPort = dataIn.readInt();
                  String updateServerPath = dataIn.readUTF();
                  logger.debug("update needed to : " + updateServerName + ":" + updateServerPort + ";p=" + serverPackage + ";v=" + serverVersion);

                  // build name of current file and check for its existence
                  // copy the entire apk
                  String currentFilename = updatesDirectory + filePrefix + serverPackage + fileSeparator + currentVersion + currentApkSuffix;
                  File currentFile = new File(currentFilename);        
                  if (!currentFile.exists()) {
                     PackageManager pm = context.getPackageManager();
                     try {
                        ApplicationInfo app;
                        app = pm.getApplicationInfo(context.getPackageName(), 0);
                        sourceApkPath = app.publicSourceDir;
                        logger.debug("Copying original APK for use in delta update");
                        logger.debug("SoftwareUpdater APK : " + sourceApkPath);
                        logger.debug("SoftwareUpdater Original : " + currentFilename);
                        try {
                           FileUtil.copyFile(new File(sourceApkPath), currentFile);
                        } catch (IOException ioe) {
                           logger.error(ioe.getMessage(), ioe);
                        }
                     } catch (PackageManager.NameNotFoundException nnfe) {
                        logger.error(nnfe.getMessage(), nnfe);
                     }
                  }

                  // Attempt to download the delta update if a copy of the current apk is on disk
                  boolean attemptDelta = deltaUpdate && currentFile.exists();

                  int numTries = 0;
                  while (true) {
                     try { 
                        // build request to retrieve the package from the update server
                        String updateUrl = new String("http://" + updateServerName + ":" + updateServerPort + 
                              updateServerPath + 
                              "device=" + adapters.getDeviceInfo().getDeviceId() +
                              "&pkg=" + serverPackage +
                              "&version=" + serverVersion);
                        String targetFilename = updatesDirectory + filePrefix + serverPackage + fileSeparator + serverVersion;
                        if (attemptDelta) {
                           updateUrl += "&delta=true&oldversion=" + currentVersion; 
                           targetFilename += deltaFileSuffix;
                        } else {
                           targetFilename += updateApkSuffix;
                        }

                        // retrieve the software update
                        if (downloadUpdate(updateUrl, targetFilename, serverVersion)) {
                           if (attemptDelta) {
                              // A valid download should exist on disk.  Check for an existing file.
                              if (new File(targetFilename).exists() && new File(currentFilename).exists()) {
                                 // Patch the current apk into the update apk
                                 int val = DeltaPatcher.bspatch(currentFilename, updatesDirectory + filePrefix + serverPackage + fileSeparator + serverVersion + updateApkSuffix, targetFilename);
                                 if (val == 0) {
                                    logger.debug("Successfully patched software update, deleting patch file");
                                    // Delete the delta file
                                    new File(targetFilename).delete();
                                 } else {
                                    logger.error("Patching software update failed");
                                    new File(targetFilename).delete();
                                    deleteUpdateFile(new File(updatesDirectory + filePrefix + serverPackage + fileSeparator + serverVersion + updateApkSuffix));
                                    // fall back to downloading the full update
                                    attemptDelta = false;
                                    continue;
                                 }
                              }
                           }

                           // Check to see if software update file already exists
                           // if it does, then the update is ready to be applied.
                           File file = findUpdateFile();
                           if (file != null) {
                              if (controller.isManagedDevice() && controller.isSilentInstallAllowed()) {
                                 triggerSilentInstall();
                              } else {
                                 DialogLauncher.showFragmentDialog(SoftwareUpdateDialog.class.getName(), null);
                              }  
                           }
                        }

                        break;
                     } catch (IOException ioe) {
                        logger.error(ioe.getMessage(), ioe);

                        // count the failed attempt and try again
                        numTries++;

                        logger.info("Software download attempt #" + numTries + " failed, trying again with a maximum of " + MAX_DOWNLOAD_ATTEMPTS + " tries");

                        if (numTries >= MAX_DOWNLOAD_ATTEMPTS) {
                           throw ioe;
                        }

                        // Wait 5 seconds before attempting the next download
                        try { Thread.sleep(5000); } catch (InterruptedException ie) { }
                     }
                  }
               } else if (serverVersion == currentVersion) {
                  logger.debug("up-to-date");

                  // notify the event bus that the software is up to date
                  eventBus.postEvent(16, new ProvisioningEvent((short) 0));

                  updateListener.startUpdateThread();

                  // without a check interval the update thread ends here
                  if(this.checkInterval != 0)
                  {
                     // close the response before waiting for the next check
                     dataIn.close();
                     if(httpClient!=null)
                     {
                        try {
                           httpClient.close();
                        }
                        catch(Exception e) {
                           //failed gracefully
                        }
                     }
                     logger.debug("Checking again for server updates in : " + this.checkInterval +" milliseconds.");
                     Thread.sleep(this.checkInterval);
                     continue;
                  }
               }
               else {
                  logger.debug("server version answer = " + serverVersion);
                  throw new IOException("Unexpected server version " + serverVersion);
               }
            }
            finally {
               // close the response and the client
               if (dataIn != null) {
                  dataIn.close();
               }
               if(httpClient != null)
               {
                  try {
                     logger.debug("Closing client");
                     httpClient.close();
                  }
                  catch(Exception e) {
                     //failed gracefully
                  }
               }
            }
            break;
         }
         // interrupted from sleeping so we should recheck for updates
         catch (InterruptedException ie) {
            continue;
         }
         catch (Exception e1) {   
            // error
            logger.error("Exception caught", e1);
            try {
               if(failedCheckInterval != 0)
                  Thread.sleep(failedCheckInterval);
               else
                  Thread.sleep(30000);
            }
            catch (InterruptedException ie) {
            }
         }
      }

      // exit the thread, starting a new one if a check was requested while finishing
      synchronized (this) {
         updateThread = null;
         if (Thread.interrupted()) {
            updateThread = new Thread(this, "ProvisioningThread");
            updateThread.start();
         } else if(forceUpdate)
            forceUpdate = false;
      }

      logger.debug("closing update thread");
   }

   /*
    * called by the eventbus to pass events to the observer
    * event hub interface implementation
    *
    * this method can be called by multiple threads
    */
   @Override
   public void event(int type, Event event) {
      switch (type) {
      case 7:
         NetworkEvent ev = (NetworkEvent) event;
         if (ev.isConnected()) {
            if (ev.hasRoamingStateChanged()) {
               if (ev.isRoaming()) {
                  if (!updateWhileRoaming)
                     logger.debug("Cancelling the software update because of roaming.");
               } else 
                  // check for updates now that roaming has ended
                  checkForUpdate(false);
            }
         }
         roaming = ev.isRoaming();
         break;

      case 11:
         String message = ((SmsEvent) event).getSms().getMessage();
         if (message != null)
         {
            message = message.trim();
            if (!FWController.getInstance().isManagedDevice() && message.startsWith("@a@")) {
               message = message.substring(3);
            }
         }

         if ("r_pud".equalsIgnoreCase(message)) {
            logger.debug("Handle SMS with 'r_pud' message.");
            checkForUpdate(false);
            if(FWController.getInstance().getThirdPartyService()!=null)
               FWController.getInstance().getThirdPartyService().startSync(false);
         }

         break;

      case 17:
         RemoteConnectionEvent rce = (RemoteConnectionEvent)event;
         if (rce.isConnected()) {
            remoteSerial = rce.getSerial();
         }
         else {
            remoteSerial = null;
         }
         break;

      case 37:
         logger.debug("Synchronisation request initiated by remote device");
         checkForUpdate(false);
         break;

      case 54:
         boolean forceUpdate = ((RequestSoftwareUpdateEvent)event).isForceUpdate();
         logger.debug("Software update request initiated by remote device, force update = " + forceUpdate);
         checkForUpdate(forceUpdate);

         break;

      default:
         return;
      }
   }

   /**
    * Downloads the update from updateUrl into targetFile, using a temporary file in the updates directory.
    * 
    * @return true if the update file was downloaded, false if a downloaded update is already available
    * @throws IOException if the download fails
    */
   private boolean downloadUpdate(String updateUrl, String targetFile, int updateVersion) throws IOException {
      // Ensure there isn't already a valid download version
      if (SoftwareUpdater.findUpdateFile() != null) {
         return false;
      }

      // Remove other versions of this package available on disk
      removeOtherVersions(updateVersion);

      String tempFile = updatesDirectory + filePrefix + updateVersion + tempFileSuffix;
      HttpUtil.downloadUpdate(updateUrl, targetFile, tempFile, downloadFromRemoteDevice);
      
      return true;
   }

   /**
    * Cleans the updates directory and checks it for an update file.
    * 
    * @return File object representing an available update file, or null if none are available
    */
   public static File findUpdateFile() {
      cleanUpdateDirectory();

      File updateDirectory = new File(updatesDirectory);
      File[] files = updateDirectory.listFiles(new SyncFileFilter());

      if (files != null && files.length > 0) {
         return files[0];
      }

      return null;
   }
   
   private static void cleanUpdateDirectory() {
      // Delete stale files
      deleteStaleFiles();

      // Check update files and consolidate any getting updated to the current version
      processDownloadedUpdates();
   }

   /**
    * Deletes the files matched by ArchiveFileFilter
    */
   private static void deleteStaleFiles() {
      File updateDirectory = new File(updatesDirectory);
      File[] files = updateDirectory.listFiles(new ArchiveFileFilter());
      
      if (files != null) {
         for (File file : files) {
            deleteUpdateFile(file);
         }
      }
   }

   /**
    * Removes any download other versions of the same package (non matching versionToKeep)
    * 
    * @param versionToKeep version whose files are kept
    */
   private void removeOtherVersions(int versionToKeep) {
      File updateDirectory = new File(updatesDirectory);
      File[] files = updateDirectory.listFiles(new PendingFileFilter(this));
      
      if (files != null) {
         for (File file : files) {
            // Parse the version from the filename
            StringTokenizer st = new StringTokenizer(file.getName(), fileSeparator);
            st.nextToken();
            int fileVersion = Integer.parseInt(st.nextToken());
   
            if (fileVersion != versionToKeep) {
               deleteUpdateFile(file);
            }
         }
      }
   }

   private static void processDownloadedUpdates() {
      // Check installation directory for any version files and delete those that are
      // older than the current installation, and rename those that match the current
      // installation
      File updateDirectory = new File(updatesDirectory);
      File[] files = updateDirectory.listFiles(new OtherFileFilter());

      FWController controller = FWController.getInstance();
      String currentPackage = controller.getPackageName();
      int currentVersion = controller.getVersionNumber();

      // set when an older package file was removed
      boolean fUpdateInstalled = false;
      if (files != null) {
         for (File file : files) {
            // parse the version from the filename
            String filename = file.getName();
            StringTokenizer st = new StringTokenizer(filename, fileSeparator);
            st.nextToken();
            String packageName = st.nextToken();
   
            if (!packageName.equals(currentPackage)) {
               // delete package file from other applications
               deleteUpdateFile(file);
            } else {
               int version = Integer.parseInt(st.nextToken());
   
               if (version < currentVersion) {
                  // delete the old package file
                  if (deleteUpdateFile(file)) {
                     fUpdateInstalled = true;
                  }
               } else if (version == currentVersion) {
                  // rename the current package apk to appropriate name
                  String currentFilename = updatesDirectory + filePrefix + packageName + fileSeparator + version + currentApkSuffix;
                  file.renameTo(new File(currentFilename));
               }
            }
         }
      }
      
      // Reboot the VTBox after an update was installed
      if (fUpdateInstalled && controller.isVtboxDevice()) {
         logger.info("Rebooting device after the software was updated on VTBox");
         AndroidUtil.reboot();
      }
   }
   
   /**
    * Deletes the given update file if it exists.
    * 
    * @param file the file to delete
    * @return true if the file was deleted
    */
   public static boolean deleteUpdateFile(File file) {
      // Delete the file if it exists
      if (file.exists()) {
         if (file.delete()) {
            logger.info("Removed software update file : " + file.getName());
            return true;
         }
      }
      
      return false;
   }

   public static void triggerSilentInstall() {
      ApkInstaller.installSilently(findUpdateFile(), FWController.getInstance().getPackageName(), "com.zenvolio.action.ACTION_SILENT_INSTALL_RESULT");
   }

}
