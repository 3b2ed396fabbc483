package com.zenvolio.service.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.scheme.SchemeSocketFactory;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * Socket factory for the http client that routes its connections over the link to the remote
 * device (see {@link CustomSocket}).
 */
public class RemoteDeviceSocketFactory implements SchemeSocketFactory {

	public RemoteDeviceSocketFactory() {
	}

	@Override
	public Socket createSocket(HttpParams params) throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
			HttpParams params) throws IOException, ConnectTimeoutException {
		Socket sock = socket != null ? socket : createSocket(params);
		if (localAddress != null) {
			sock.bind(localAddress);
		} else {
			CustomSocket.bindToRemoteLink(sock);
		}
		int connectTimeout = params != null ? HttpConnectionParams.getConnectionTimeout(params) : 0;
		int soTimeout = params != null ? HttpConnectionParams.getSoTimeout(params) : 0;
		try {
			sock.setSoTimeout(soTimeout);
			sock.connect(remoteAddress, connectTimeout);
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
		}
		return sock;
	}

	@Override
	public boolean isSecure(Socket socket) {
		return false;
	}
}
