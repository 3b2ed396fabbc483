package com.zenvolio.service.contact;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background thread that keeps trying the remote contact load until it succeeds or the data is
 * reported as not found.
 */
class ContactLoaderThread extends Thread {
	
	/**
	 * The contact service that powers this thread.
	 */
	final ContactService contactStore;
	
	
	/**
	 * Create a new thread.
	 * @param contactStore The contact service to load the data for.
	 * @param name The name of the thread.
	 */
	ContactLoaderThread(ContactService contactStore, String name) {
		super(name);
		this.contactStore = contactStore;
	}
	
	@Override
	public void run() {
		// Only proceed if we have a connection and a very basic remote server
		// is available.
		
		while(true) {
		
			// Polls every 10 seconds while the server is unavailable. A load failing with another
			// IOException sleeps 5 minutes (300000 ms) and then comes back to this check.
			if (contactStore.adapterService.getConnectivity().isConnected()) {
					// Start loading the data remote now that we know the server is available.
				try {
					contactStore.reloadFromRemote();
					break;
				} catch (FileNotFoundException e) {
					// Data not yet available.
					ContactService.log.debug("Loading contact data from remote server failed.", e);
					// FileNotFoundException ends the loop for good; no retry is scheduled.
					break;
				} catch (IOException e) {
					ContactService.log.debug("Loading contact data from remote server failed, retrying in 5 minutes.", e);
					try {
						// Wait for 5 minutes before retrying
						Thread.sleep(300000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
			} else {
				// Wait 10 seconds before checking again.
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// Interrupted; continue and test for connection status.
				}
			}
		}
	}
}
