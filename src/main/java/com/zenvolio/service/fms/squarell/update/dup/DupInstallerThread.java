/*
 * Background worker that waits for ignition off plus a delay, makes sure the update file is
 * stored, pauses the FMS protocol and hands the file to DupUploader. setIgnitionState, called from
 * another thread, shares ignitionOn with run through lock and wakes its wait. The finally block
 * always clears the handler's worker reference and, while the handler is still busy, drops the
 * busy flag and resumes the protocol.
 */
package com.zenvolio.service.fms.squarell.update.dup;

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

import java.io.File;

public class DupInstallerThread extends Thread implements UpdateRunner {
	private static final Logger log = LogManager.createLogger(DupInstallerThread.class.getName());
	
	private final Object lock = new Object();
	
	private SquarellUpdater updateHandler;
	// Parameters
	private byte			updateType;
	private String			updateId;
	private StreamConnection adapter;
	private SquarellProtocol fmsService;
	/**
	 * A value of -1 means waiting on ignition; a positive value is a timed wait before installing.
	 */
	private long			delayMs;
	private boolean			ignitionOn;
	
	private DcfDownloader  	installContext;
	private DupUploader     uploader = null;
	
	public DupInstallerThread(SquarellUpdater updateHandler, byte updateType, String updateId, StreamConnection adapter, SquarellProtocol fmsService, long delayMs, int retries) {
		super("DupInstallerThread");
		this.updateHandler 	= updateHandler;
		this.updateType	  	= updateType;
		this.updateId	  	= updateId;
		this.adapter	  	= adapter;
		this.fmsService	  	= fmsService;
		this.delayMs	  	= delayMs;		
		// Starting with -1 marks ignition as on, so run first waits without limit for an ignition
		// change.
		ignitionOn = (delayMs == -1);
		installContext = new DcfDownloader(updateHandler.isSkipVerify(), updateId, updateType, retries);
	}

	@Override
	public void run() {
		updateHandler.setBusy(true);
		String updateTypeName = DeviceConfig.typeName(updateType);
		log.debug("Doing squarell DUP update of type: " + updateTypeName + " (" + HexUtil.toHex(updateType) + ") for id: " + updateId);
		// Small state machine: ignition on switches to the -1 state and waits for a notify;
		// ignition off in the -1 state loads the handler's delay and waits that long; a finished
		// delay with ignition still off, or a zero delay, leaves the loop. Example: delay 30000
		// with ignition off starts the install 30 s later unless ignition comes on meanwhile.
		while (true) {
			log.debug("Waiting for install... (ignitionState: " + ignitionOn + ", delay:" + delayMs + ")");
			// Wait until device is in daemon or ignition on
			synchronized(lock) {
				try {
					if (delayMs ==  -1) {
						if (ignitionOn) {
							lock.wait();
						}
					} 
					else if (delayMs > 0){
						lock.wait(delayMs);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (ignitionOn) {
				// Ignition on: wait until it is turned off again
				delayMs = -1;
				continue;
			}
			if (delayMs == -1) {
				// Ignition just turned off: wait the configured delay before installing
				delayMs = updateHandler.getDelay();
				continue;
			}
			break;
		}
		try {
			ConnectionState link = FmsService.getInstance().getAdapterService().getConnectivity();
			DeviceInfo deviceConfig = FmsService.getInstance().getAdapterService().getDeviceInfo();

			// Download the file if it does not exist
			installContext.verifyStoredDownload();
			String filePath	= installContext.getFilePath();
			File file = new File(filePath);
			String md5 = installContext.getStoredMd5();
			// Downloads only when the file is missing or empty, no MD5 is stored and the link is
			// up; without a connection the run ends here even if the file is already stored.
			if ((!file.exists() || (file.length() == 0)) && (md5 == null) && link.isConnected()){
				installContext.download(updateHandler, deviceConfig);
			}
			else if (!link.isConnected()) {
				log.error("Modem is not connected, update stopped");
				updateHandler.setBusy(false);
				return;
			}

			if (updateHandler.isBusy()) {
				updateHandler.savePreviousTotals();

				// The upload runs only if the protocol agrees to pause, after a 10 s wait for
				// pending mobile messages.
				if (fmsService.pause()) {
					// Wait for mobile messages to be delivered
					ThreadUtil.sleep(10000);
					DeviceConfig config = new DeviceConfig(filePath, updateType, FmsService.getInstance().getMinRpm(), false, -1);
					uploader = new DupUploader(adapter, config);
					setPriority(updateHandler.getPriority());
					
					try {
						uploader.upload(filePath);
					} catch (Exception ex) {
						log.error("Error while uploading DCF to squarell device", ex);
					}
				}
			}
		} finally {
			// The adapter is closed and its flags set again only when an uploader was created,
			// that is, when an upload was attempted.
			if (uploader != null) { 
				adapter.close();
				adapter.setFlags(FmsService.getInstance().getMinRpm());
			}
			updateHandler.currentWorker = null;
			if (updateHandler.isBusy()) {
				// Release the busy state and notify the protocol
				updateHandler.setBusy(false);
				fmsService.resume();
			}
		}
	}

	/*
	 * Stores the new ignition state and wakes up the waiting installer.
	 */
	@Override
	public void setIgnitionState(boolean state) {
		// notify wakes both the untimed and the timed wait, so an ignition change cuts a running
		// delay short.
		synchronized(lock) {
			ignitionOn = state;
			lock.notify();
		}
	}
}
