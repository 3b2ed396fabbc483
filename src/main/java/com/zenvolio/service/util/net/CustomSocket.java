package com.zenvolio.service.util.net;

import com.zenvolio.service.remote.RemoteService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A client socket that goes out over the link to the remote device (the network that the remote
 * device shares through PPP, its access point or Wi-Fi Direct) instead of the default network: it
 * is bound to the local address of that link (remote.paramLocalDeviceAddress) before it connects.
 * Without a configured local address it connects like a plain socket.
 */
public class CustomSocket extends Socket {

	public CustomSocket(String host, int port) throws IOException {
		super();
		bindToRemoteLink(this);
		connect(new InetSocketAddress(host, port));
	}

	/**
	 * Binds the socket to the local address of the link to the remote device, where one is
	 * configured.
	 */
	static void bindToRemoteLink(Socket socket) throws IOException {
		String localAddress = RemoteService.localDeviceAddress;
		if (localAddress != null && localAddress.trim().length() > 0 && !"none".equals(localAddress)) {
			socket.bind(new InetSocketAddress(localAddress.trim(), 0));
		}
	}
}
