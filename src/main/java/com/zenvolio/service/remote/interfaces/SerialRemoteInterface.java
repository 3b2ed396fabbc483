/*
 * Serial link whose data passes through in-memory queues. connect registers the instance with a
 * handler shared by all instances, builds two buffers and then crosses them with a second pair of
 * streams. Bytes written to getSerialOutput arrive on getInputStream, and bytes written to
 * getOutputStream are read from getSerialInput. Whether reads may proceed is decided by the
 * handler: register checks the id, and isConnected checks this instance.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialRemoteInterface implements RemoteInterface {
	private static SerialRemoteInterfaceHandler handler;
	private int id;

	/**
	 * The value is in milliseconds; TimeoutPipedInputStream reads this and timeoutEnabled to bound
	 * its waits for data.
	 */
	int timeout = 2000;

	boolean timeoutEnabled;
  
  private InputStream inputStream;
  private OutputStream outputStream;
  
  private SerialInputStream serialIn;
  private SerialOutputStream serialOut;

	public SerialRemoteInterface(int id, boolean enableTimeout) {
		this.id = id;
		timeoutEnabled = enableTimeout;
    if (handler == null) {
		  handler = SerialRemoteInterfaceHandler.getInstance();
    }
	}


	public void connect() {
		if (handler != null) {
			handler.registerInterface(this);
		}
    
    inputStream = new SerialReadBuffer(this);
    outputStream = new SerialWriteBuffer(this);
    
    //the input and output streams are reversed here!
    serialIn = new SerialInputStream(this, (SerialWriteBuffer)outputStream);
    serialOut = new SerialOutputStream(this, (SerialReadBuffer)inputStream);
	}


	/**
	 * Null until connect() has run.
	 */
	public InputStream getInputStream() {
    
		return inputStream;
	}

	public OutputStream getOutputStream() {
    
		return outputStream;
	}

	public boolean isConnected() {
		return handler.hasInterface(this);
	}

	public boolean register() {
		return handler.isRegistered(id);
	}

	OutputStream getSerialOutput() {
		return serialOut;
	}

	InputStream getSerialInput() {
		return serialIn;
	}

	/**
	 * Closes the streams without unregistering from the handler, unlike disconnect.
	 */
	void cleanup() {
    closeStreams();
	}


  public void disconnect() {
    if (handler != null) {
      handler.unregisterInterface(this);
    }
    closeStreams();
  }

  /**
   * Each close is tried on its own with its error ignored, so one failing stream does not stop the
   * rest. Null streams are skipped, so this can run before connect().
   */
  private void closeStreams() {
    System.out.println("SerialRemoteInterface.closeStreams() : " + getName());
    try {
      if (getInputStream() != null) {
        // The read buffer is closed here and again through serialOut; the second close only clears
        // a queue that is already empty.
        getInputStream().close();
      }
    }
    catch (IOException ex) {}
    try {
      if (getOutputStream() != null) {
        getOutputStream().close();
      }
    }
    catch (IOException ex) {}
    
    if (serialIn != null) {
      try {
        serialIn.close();
      } 
      catch (IOException ex) {}
    }
    if (serialOut != null) {
      try {
        serialOut.close();
      } 
      catch (IOException ex) {}
    }
  }

	public int getId() {
		return id;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getName() {
		return "" + id;
	}

	public String getType() {
		return "serial";
	}

	/**
	 * No link id applies, so every instance returns -1.
	 */
	public int getLinkId() {
		return -1;
	}

}
