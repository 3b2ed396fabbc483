/*
 * Answers simple requests from the remote peer on a worker thread that reconnects after each loss.
 * Each pass rebuilds the channel from RemoteService.remoteInterface, reads UTF commands and
 * answers "get_time" with Clock.now() as a long. It then closes everything and waits a second
 * before the next pass. stop() and restart() work through the thread field: a thread keeps going
 * only while it is the one stored there and running is set.
 */
package com.zenvolio.service.remote;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;
import com.zenvolio.service.remote.interfaces.RemoteInterface;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.remote.interfaces.SocketRemoteInterfaceHandler;
import com.zenvolio.service.util.time.Clock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Answers information requests from the remote host / client, such as the
 * current time.
 */
public class RemoteInformationConnection implements Runnable
{
	private static final Logger LOG = LogManager.createLogger(RemoteInformationConnection.class.getName());
	/**
	 * Volatile and cleared by stop(), so that start() can create a fresh worker and the old one
	 * sees it is no longer current.
	 */
	private volatile Thread thread;
	private volatile boolean running = true;
	
	public RemoteInformationConnection()
	{
		start();
	}
	
	public void start()
	{
		running = true;
		// With a worker already stored this does nothing; after stop() the field is null, so
		// restart() spawns a new thread and the old one leaves at its next isCurrentWorker()
		// check.
		if (thread == null)
		{
			thread = new Thread(this, "RemoteInformationConnection");
			thread.start();
		}
	}
	
	@Override
	public void run()
	{
		while (isCurrentWorker())
		{
			final boolean secureConnection = FWController.getInstance().isRemoteClient();
			
			RemoteInterface remotePort = null;
			String remote = RemoteService.remoteInterface;
			if ("rfcomm".equals(remote))
				remotePort = new BluetoothRfcommRemoteInterface(8);
			else if ("socket".equals(remote))
				remotePort = new SocketRemoteInterfaceHandler(8888, true, secureConnection);
			else if ("serial".equals(remote))
				remotePort = new SerialRemoteInterface(8, true);
			
			// An unknown interface value ends the worker thread instead of retrying.
			if (remotePort == null)
				break;
			
			DataInputStream ds = null;
			DataOutputStream os = null;
			
			try
			{
				remotePort.connect();
				LOG.debug("Connected");
				
				os = new DataOutputStream(remotePort.getOutputStream());
				ds = new DataInputStream(remotePort.getInputStream());
				
				// The loop leaves through an IOException, or once this thread is no longer the
				// current worker, checked after each read or read timeout.
				while (isCurrentWorker())
				{
					try
					{
						String cmd = ds.readUTF();
						// Any other command is read and dropped without a reply.
						if ("get_time".equals(cmd))
						{
							long time = Clock.now();
							os.writeLong(time);
						}
					}
					catch (InterruptedIOException ex)
					{
						// read timed out, keep listening
					}
				}
			}
			catch (IOException ex)
			{
				// connection lost => retry
			}
			finally
			{
				try
				{
					if (os != null)
						os.close();
				}
				catch (Throwable t)
				{
				}
				
				try
				{
					if (ds != null)
						ds.close();
				}
				catch (Throwable t)
				{
				}
				
				remotePort.disconnect();
			}
			
			try
			{
				// disconnected => wait a bit before re-trying
				Thread.sleep(1000);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
	
	public void stop()
	{
		this.thread = null;
		running = false;
	}
	
	private boolean isCurrentWorker()
	{
		return running && thread == Thread.currentThread();
	}
	
	public void restart()
	{
		running = true;
		start();
	}
}
