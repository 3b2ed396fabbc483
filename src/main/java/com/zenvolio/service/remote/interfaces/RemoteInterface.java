/*
 * Contract for a link to a remote side. A caller connects before using the streams, can query the
 * connection state, type name and link id, and disconnects when done.
 */
package com.zenvolio.service.remote.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RemoteInterface {
	public void connect() throws IOException ;
	
	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	public boolean isConnected();

	public String getType();

	public int getLinkId();

  public void disconnect();
  
}
