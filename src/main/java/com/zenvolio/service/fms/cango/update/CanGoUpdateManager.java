/*
 * Holds the settings for one CanGo firmware update: version, priority, install delay, pause
 * timestamp, retry limit and a blocked flag. installUpdate and forceInstall start a
 * CanGoFirmwareUpdater worker with these settings. Priority and pause changes are forwarded to the
 * most recent worker. The class also writes CanGo version details to the provisioning service as
 * extra versions, and checks or clears the update file directory.
 */
package com.zenvolio.service.fms.cango.update;

import com.zenvolio.service.adapter.StreamConnection;
import com.zenvolio.service.fms.FmsDataSource;
import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.VersionInfo;
import com.zenvolio.service.fms.cango.CangoProtocol;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.provisioning.ProvisioningService;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CanGoUpdateManager {
  static final Logger log = LogManager.createLogger(CanGoUpdateManager.class.getName());
  /**
   * Resolved once when the class loads, and ends with a separator so file names can be appended
   * directly.
   */
  static String updateDir = FileUtil.getAppFilesDirectory().getAbsolutePath()+File.separatorChar+"cgupdates"+File.separatorChar;

  private static final String md5Key = "cgmd5";
  private String version;
  private int priority;
  /**
   * -1 means paused, and installUpdate then passes a delay of -1; any other value is when the
   * install-delay countdown started.
   */
  private long timestamp = -1;
  private int maxRetries = 3;
  /**
   * While true, installUpdate and forceInstall return without creating a worker.
   */
  private boolean blocked = false;
  private boolean suspended = false;
  private ProvisioningService provisioner;
  /**
   * The last worker started, or null before the first install; setPriority and setPaused only
   * reach this one.
   */
  CanGoFirmwareUpdater worker = null;
  /**
   * Milliseconds, since it is compared against differences of Clock.currentTimeMillis().
   */
  long installDelay;

  public CanGoUpdateManager(String version, ProvisioningService provisioner, int priority, long installDelay, long timestamp, int retries) {
    this.version = version;
    this.provisioner = provisioner;
    this.priority = priority;
    this.installDelay = installDelay;
    this.timestamp = timestamp;
    this.maxRetries = retries;
  }

  /**
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * @return the blocked
   */
  public boolean isBlocked() {
    return blocked;
  }

  /**
   * @param blocked the blocked to set
   */
  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }
  
  public boolean isSuspended() {
    return suspended;
  }

  public void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }
  /**
   * @return the priority
   */
  public int getPriority() {
    return priority;
  }

  /**
   * @param priority the priority to set
   */
  public void setPriority(int priority) {
    this.priority = priority;
    // Errors from the worker are only logged, so the stored priority still changes.
    try {
      if (worker!=null){
        worker.setPriority(priority);
      }
    } catch (Throwable t) {
      log.error("Error while setting thread priority",t);
    }
  }

  public void setInstallDelay(long installDelay) {
    this.installDelay = installDelay;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public void setPaused(boolean dontStart) {
    // Resuming restarts the delay countdown from now, not from the earlier timestamp.
    this.timestamp = dontStart ? -1 : Clock.currentTimeMillis();
    if (worker != null) {
      worker.setIgnitionOn(dontStart);
    }
  }

  public void checkPending(StreamConnection connection) {
    if (!hasPendingUpdates()) {
    }

  }

  public void storeVersionInfo(VersionInfo versionInfo) {
    Map versionInfoDetails = new HashMap(2);
    // SW is always stored, even when null; HW only when the firmware string is non-empty.
    versionInfoDetails.put("SW", versionInfo.getDcf());
    if (versionInfo.getFirmware() != null && versionInfo.getFirmware().length() > 0) {
      versionInfoDetails.put("HW", versionInfo.getFirmware());
    }
    persistVersionInfo(versionInfoDetails);
  }

  public void persistVersionInfo(Map values) {
    log.info("Persisting version info");
    Iterator iterator = values.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      // Keys and values are cast to String, so any other entry type throws ClassCastException.
      provisioner.getProvisioningTasks().setExtraVersion("CanGo", (String) entry.getKey(), (String) entry.getValue());
    }
  }

  public void persistAndUpload(Map values) {
    // Persisting before the upload makes the triggered upload include these values.
    persistVersionInfo(values);
    log.info("Triggering version upload");
    provisioner.getProvisioningTasks().uploadVersions();
  }

  public void installUpdate(byte fileType, String version, StreamConnection connection, FmsDataSource source) {
    if (!(source instanceof CangoProtocol)) {
      log.error("Trying to install UPD with a non Cango fms data source: " + source.getClass().getName());
      return;
    }
    if (blocked) {
      return;
    }

    long delay;
    // Example: installDelay 60000 with timestamp 20000 ms ago gives 40000; 90000 ms ago gives 0
    // through Math.max; a timestamp of -1 gives -1.
    delay = timestamp == -1 ? -1 : Math.max(0, installDelay - (Clock.currentTimeMillis() - timestamp));
    worker = new CanGoFirmwareUpdater(this, fileType, version, connection, (CangoProtocol) source, delay);
    worker.start();
  }

  public void forceInstall(StreamConnection connection, FmsDataSource source) {
    if (!(source instanceof CangoProtocol)) {
      log.error("Trying to force install UPD with a non Cango fms data source: " + source.getClass().getName());
      return;
    }
    if (blocked) {
      return;
    }

    FmsService fmsService = FmsService.getInstance();
    String firmwareId = fmsService.getFirmwareId();
    // Rejects both a null reference and the literal text "null".
    if (firmwareId == null || "null".equals(firmwareId)) {
      log.error("Failed to force install UPD, firmware id is null");
      return;
    }
    // Uses a fixed file type 0x14 and delay 10000 with the force flag set, so timestamp and
    // installDelay are ignored here.
    worker = new CanGoFirmwareUpdater(this, (byte) 0x14, firmwareId, connection, (CangoProtocol) source, 10000, true);
    worker.start();
  }

  public boolean hasPendingUpdates() {
    // Counts any entry, file or subdirectory, as a pending update.
    if (!new File(updateDir).exists())
      return false;
    File[] files = new File(updateDir).listFiles();
    if ((files == null) || (files.length <= 0)) {
      return false;
    }
    return true;
  }

  final void deleteOldUpdates() {
    File[] files = new File(updateDir).listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        log.info("Deleting old persisted update file: " + files[i]);
        // The delete result is ignored, and File.delete fails on non-empty subdirectories, so
        // those stay.
        files[i].delete();
      }
    }
  }
}
