/*
 * Listens on a TCP port on a thread that the constructor starts, and serves one client at a time.
 * Incoming bytes are gathered into text, split on newline characters, and each complete line goes
 * to the LineListener. When a client disconnects, the thread waits one second and then accepts the
 * next one. If the server socket cannot be opened, it logs the error, waits five seconds and tries
 * again.
 */
package com.zenvolio.service.adapter.simulation.socket;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketReceiver implements Runnable {
	
	private static final Logger log = LogManager.createLogger("adapter.simulation.socket.SocketReceiver");
	
	private int port;
	private Socket socket;
	private LineListener listener;
	
	public SocketReceiver(int port, LineListener listener) {
		this.port = port;
		this.listener = listener;
		// Both fields are assigned before the thread starts, because run reads port and listener
		// straight away.
		new Thread(this, "SocketReceiverOnPort-" + port).start();
	}

	
	@Override
	public void run() {
		while(true) {
			String data = "";
			byte[] buffer = new byte[1024];
			try {
				log.debug("Opening server socket on port : " + port);
				ServerSocket serverSocket = new ServerSocket(port);
				while(true) {
					InputStream socketInputStream = null;
					OutputStream socketOutputStream = null;
					try {
						log.debug("ServerSocket accept on port : " + port);
						socket = serverSocket.accept();
						// Clearing here drops any partial line left over from the previous client.
						data = "";
						socketInputStream = socket.getInputStream();
						socketOutputStream = socket.getOutputStream();
						log.debug("Connected");
						try {
							reading:
							while(true) {
								try {
									while(true) {
										int size = socketInputStream.read(buffer);
										if(size != -1) {
											// Text after the last newline stays in data until more
											// bytes arrive. For example, reads of "a\nb" and then
											// "c\n" deliver "a" and then "bc". A trailing fragment
											// with no newline is never delivered.
											data += new String(buffer, 0, size);
											int index;
											// forward every complete line to the listener
											while((index = data.indexOf("\n")) != -1) {
												String line = data.substring(0, index);
												data = data.substring(index+1);
												log.debug(line);
												listener.lineReceived(line);
											}
										} else {
											// peer closed the connection
											break reading;
										}
									}
								} catch (InterruptedIOException e) {
									// read interrupted, keep reading
								}
							}
						} catch (SocketException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch(Throwable t) {
						log.error(t.getMessage(), t);
					} finally {
						// Each close has its own try block, so a failure on one resource does not
						// skip closing the others.
						if (socketInputStream != null) {
							try {
								socketInputStream.close();
							} catch(Throwable t) {
								t.printStackTrace();
							}
						}
						if (socketOutputStream != null) {
							try {
								socketOutputStream.close();
							} catch(Throwable t) {
								t.printStackTrace();
							}
						}
						if (socket != null) {
							try {
								socket.close();
							} catch(Throwable t) {
								t.printStackTrace();
							}
						}
						log.debug("Disconnected");
					}
					try {
						// One-second pause before accepting the next connection.
						Thread.sleep(1000);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch(IOException e) {
				log.error(e.getMessage(), e);
				try {
					// Five-second back-off before the outer loop tries to open the server socket
					// again.
					Thread.sleep(5000);
				} catch(InterruptedException e2) {
				}
			}
		}
	}

}
