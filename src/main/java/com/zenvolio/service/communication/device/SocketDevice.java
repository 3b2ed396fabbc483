package com.zenvolio.service.communication.device;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.communication.ByteSink;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one TCP socket per open. If listeners are registered before open, a background thread
 * reads incoming bytes and forwards them. Without listeners, send reads the reply itself.
 */
public class SocketDevice implements Device, Runnable {
    
    private static final Logger LOG = LogManager.createLogger("communication.device.Socket");

    private Socket socket;
    private OutputStream output;
    private InputStream input;

    private volatile Thread listenerThread;
    private boolean running = true;
    /**
     * send returns at most this many bytes of a reply, taken from a single read.
     */
    private byte[] readBuffer = new byte[200];
    private DeviceAdapter adapter;

    private List listeners;

	public SocketDevice(DeviceAdapter adapter) {
	    listeners = new ArrayList();
	    this.adapter = adapter;
	}
	
	/**
	 * Attempt to write the data to the socket.
	 * If this fails an IOException will be thrown.
	 * @param data The data to send
	 * @return Any return data from the server. If this device has listeners, it will not wait for any server response.
	 * @throws IOException
	 */
	public synchronized String send(byte[] data) throws IOException {
	    try {
    	    if (!this.adapter.getConnectivity().isConnected()) {
    	        close();
    	        throw new IOException("Connection closed.");
    	    }
    	    if (output == null) {
    	        throw new IOException("Connection closed.");
    	    }
    		output.write(data);
    		output.flush();
    		// With listeners, the listener thread owns the input stream, so send must not read it
    		// too.
    		if (listeners.size() != 0) {
    		    return null;
    		}
    		// Blocks for up to the 2000 ms socket timeout. A timeout propagates as
    		// SocketTimeoutException without closing, because only SocketException triggers close.
    		int bytesRead = input.read(readBuffer);
    		if (bytesRead != -1) {
    			return new String(readBuffer, 0, bytesRead);
    		}
		} catch (SocketException e) {
            close();
		    throw e;
		} catch (IllegalStateException e) {
            close();
		    throw new IOException(e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Open a socket connection to the specified url.
	 * The specified url must be in the format "protocol://host:port".
	 * @param url The url
	 * @throws IOException
	 */
	public void open(String url) throws IOException {
	    LOG.debug("Opening connection to '" + url + "'");
	    if (!adapter.getConnectivity().isConnected()) {
	        LOG.debug("Device [" + getType() + "] is not connected.");
	        throw new IOException();
	    }
		int i = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length()));
		String host = url.substring(url.indexOf(':') + 3, url.lastIndexOf(':'));
		socket = new Socket(host, i);

		socket.setKeepAlive(true);
		// Caps each read at 2 seconds so the listener loop can re-check running and interruption.
		socket.setSoTimeout(2000);
		socket.setTcpNoDelay(true);

		output = createOutputStream(socket);
		input = createInputStream(socket);
		// The thread is started only here, so listeners added after open receive nothing until the
		// next open.
		if ((listeners.size() >= 1) && listenerThread == null) {
		    running = true;
			listenerThread = new Thread(this, "ServerMessageListener");
		    listenerThread.start();
		}
	}
	
	/**
	 * Does nothing.
	 * @see com.zenvolio.service.communication.device.Device#configure(java.util.Map)
	 */
	public void configure(Map parameters) {
		
	}
	
	/**
	 * Closes the output and input streams, then the i/o socket.
	 * Closing a socket means closing the i/o streams and socket.
	 * This will close the connection and will also make all i/o operations throw an IOException.
	 * Use this if socket specific exceptions occur, for example.
	 */
	public void close() {
	    LOG.debug("Closing connection.");
		try {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) { }
			}
			if (input != null)
				try {
					input.close();
				} catch (IOException ex) { }
			if (socket != null)
				try {
					socket.close();
				} catch (IOException ex) { }
		} finally {
			// Runs even if a close call fails, so isConnected turns false and the listener loop
			// stops.
			output = null;
			input = null;
			socket = null;
			running = false;
			if (listenerThread != null) {
		        listenerThread.interrupt();
		        listenerThread = null;
		    }
		}
	}

	
	public boolean isConnected() {
		return output != null;
	}

	/**
	 * Add a listener for new data coming from the device.
	 * This SocketDevice can allow multiple listeners.
	 * @see com.zenvolio.service.communication.device.Device#addListener(com.zenvolio.service.communication.ByteSink)
	 */
	public void addListener(ByteSink listener) {
	    // Removing first keeps each listener once and moves a re-added listener to the end.
	    synchronized (listeners) {
	        listeners.remove(listener); //never add the same one twice
	        listeners.add(listener);
	    }
	}
	
	public void removeListener(ByteSink listener) {
	    synchronized (listeners) {
	        listeners.remove(listener);
	    }
	}
	
	private void notifyListeners(byte[] data) {
	    Object[] snapshot;
	    synchronized (listeners) {
	        snapshot = listeners.toArray();
	    }
	    for (int i = 0; i < snapshot.length; i++) {
	        ((ByteSink)snapshot[i]).sendBytes(data);
	    }
	}

	/**
	 * Listens for server messages and passes them on to the listeners.
	 */
	public void run() {
	    LOG.debug("Opening server listener thread.");
	    byte[] buffer = new byte[1024];
	    while (running && Thread.currentThread() == listenerThread) {
	        try {
	            // Thread.interrupted clears the flag as it checks it.
	            if (Thread.interrupted()) return;
                if (input != null) {
                    // A read timeout falls into the InterruptedIOException catch below, and the
                    // loop continues.
                    int bytesRead = input.read(buffer);
                    if (bytesRead != -1) {
                        byte[] result = new byte[bytesRead];
                        // Listeners get a copy sized to the bytes read, not the whole 1024-byte
                        // buffer.
                        System.arraycopy(buffer, 0, result, 0, bytesRead);
                        notifyListeners(result);
                    } else if (Thread.currentThread() == listenerThread) {
                        close();
                    }
                } else {
	                running = false;
	                close();
                }
            }
            catch (InterruptedIOException ex) {
				/*NoOp*/
			}
            catch (Throwable ex) {
	            // Any other failure closes the device, which clears running and ends this loop.
	            LOG.error("Caught throwable in Socket::run", ex);
	            if (Thread.currentThread() == listenerThread) {
	                close();
	            }
            }
	    }
	    LOG.debug("Closing server listener thread.");
	}

	/**
	 * Overridable so a subclass can wrap or replace the socket streams.
	 */
	protected OutputStream createOutputStream(Socket socket) throws IOException {
		return socket.getOutputStream();
	}

	protected InputStream createInputStream(Socket socket) throws IOException {
		return socket.getInputStream();
	}
	
    public String getType() {
        return TYPE_SOCKET;
    }

    public String getTypeName() {
        return "socket";
    }
}
