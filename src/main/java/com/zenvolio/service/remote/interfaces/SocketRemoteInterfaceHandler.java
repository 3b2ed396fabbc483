/*
 * Provides the RemoteInterface connection over TCP instead of a serial port. In listening mode it
 * binds to RemoteService.localDeviceAddress on the given port and accepts one incoming connection.
 * Otherwise it dials RemoteService.remoteDeviceAddress on that port. The streams always come from
 * the current socket, and disconnect closes the socket and any server socket.
 */
package com.zenvolio.service.remote.interfaces;

import com.zenvolio.service.remote.RemoteService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketRemoteInterfaceHandler implements RemoteInterface {
	private Socket socket;
	private ServerSocket serverSocket;

	private int port;
	private boolean useTimeout, listening;

	public SocketRemoteInterfaceHandler(int port, boolean useTimeout) {
		this(port, useTimeout, false);
	}

	public SocketRemoteInterfaceHandler(int port, boolean useTimeout, boolean listening) {
		super();

		this.port = port;
		this.useTimeout = useTimeout;
		this.listening = listening;
	}

	public void connect() throws IOException {
		// Any previous socket or server socket is closed first, so calling connect again replaces
		// the connection.
		disconnect();
		if(listening) {
			serverSocket = new ServerSocket();
			// accept waits at most 10 s before throwing a timeout out of connect; the server
			// socket then stays open until the next disconnect. The accepted socket gets a 2 s
			// read timeout.
			serverSocket.setSoTimeout(10000);
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName(RemoteService.localDeviceAddress), port));
			socket = serverSocket.accept();
			socket.setKeepAlive(true);
			socket.setSoTimeout(2000);
			socket.setTcpNoDelay(true);
		}
		else {
			socket = new Socket();
			// The connect attempt gives up after 5 s. Reads time out after 10 s only when
			// useTimeout is set; otherwise they block indefinitely.
			socket.connect(new InetSocketAddress(InetAddress.getByName(RemoteService.remoteDeviceAddress), port), 5000);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			if(useTimeout) {
				socket.setSoTimeout(10000);
			}
		}
	}

	public InputStream getInputStream() throws IOException {
		if(socket != null) {
			return socket.getInputStream();
		}
		return null;
	}

	public OutputStream getOutputStream() throws IOException {
		if(socket != null) {
			return socket.getOutputStream();
		}
		return null;
	}

	/**
	 * Returns the configured remote address string rather than a fixed type name.
	 */
	public String getType() {
		return RemoteService.remoteDeviceAddress;
	}

	public int getLinkId() {
		return port;
	}

	/**
	 * True as soon as a socket exists, even if the peer has since closed it.
	 */
	public boolean isConnected() {
		return socket != null;
	}

	public void disconnect() {
		// Each close swallows its IOException so the remaining resources are still closed; nulling
		// the fields makes isConnected report false.
		try {
			if(getOutputStream() != null) {
				getOutputStream().close();
			}
		} catch (IOException e) {}
		try {
			if(getInputStream() != null) {
				getInputStream().close();
			}
		} catch (IOException e) {}

		if(socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
	}
}
