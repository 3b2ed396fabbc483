package com.zenvolio.service.communication.device;

import com.zenvolio.service.communication.ByteSink;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.util.Map;

/**
 * Device that only logs. It accepts open, configure and listener calls without effect, so it never
 * delivers incoming data.
 */
public class DummyDevice implements Device {
    
    private static final Logger LOG = LogManager.createLogger("communication.device.Dummy");

    /**
     * Starts as connected. Only setConnected changes it; open and close leave it alone.
     */
    private boolean connected = true;

	public DummyDevice() {
	}

	/**
	 * Returns whether the dummy device pretends to be connected.
	 * @see com.zenvolio.service.communication.device.Device#isConnected()
	 */
	public boolean isConnected() {
	    return connected;
	}
	
	public String send(byte[] data) throws IOException {
	    // With connected set to false, every send throws an IOException with no message, which
	    // exercises the caller's failure path.
	    if (!connected) {
	        LOG.debug("DUMMY device says you can't connect ! 0o");
	        throw new IOException();
	    }
	    // Decodes the bytes with the platform default charset, only for the log line.
	    LOG.debug("Sending data '" + new String(data) + "'");
		// This is the same reply HttpDevice gives on success.
		return "ACK";
	}

	/**
	 * Check if the dummy device pretends to be connected.
	 * @return True if the pretend connection is available. False if the connection is pretend not available.
	 */
	public boolean getConnected() {
	    return connected;
	}
	
	/**
	 * Set if the dummy device pretends to be connected.
	 * @param connected True for available connection. False for pretend not available connection.
	 */
	public void setConnected(boolean connected) {
	    this.connected = connected;
	}

	/**
	 * Does nothing.
	 * @see com.zenvolio.service.communication.device.Device#addListener(com.zenvolio.service.communication.ByteSink)
	 */
	public void addListener(ByteSink listener) {
		
	}

	/**
	 * Does nothing.
	 * @see com.zenvolio.service.communication.device.Device#configure(java.util.Map)
	 */
	public void configure(Map parameters) {
		
	}

	/**
	 * This dummy device does not do anything but write to the logger.
	 * @see com.zenvolio.service.communication.device.Device#open(java.lang.String)
	 */
	public void open(String url) {
	    LOG.debug("Opening connection to '" + url + "'");
	}

	/**
	 * Only writes to the logger.
	 * @see com.zenvolio.service.communication.device.Device#close()
	 */
	public void close() {
	    LOG.debug("Closing connection.");
	}

	/**
	 * Does nothing.
	 * @see com.zenvolio.service.communication.device.Device#removeListener(com.zenvolio.service.communication.ByteSink)
	 */	
	public void removeListener(ByteSink listener) {
	    
	}
	
    public String getType() {
        return TYPE_DUMMY;
    }
    
    public String getTypeName() {
        return "dummy";
    }
}
