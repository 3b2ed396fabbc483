/*
 * Keeps one connection to a remote peer alive on a background thread, over the Bluetooth RFCOMM,
 * socket or serial channel picked from RemoteService.remoteInterface. The constructor picks the
 * channel, sets up the socket-only WiFi timers and starts the thread. run() then loops: connect,
 * swap device names, ping once a second until the link fails or goes quiet, tear down, wait five
 * seconds and retry. Each connect and disconnect is posted as a RemoteConnectionEvent, and on the
 * socket channel it also stops or starts the WiFi connection timer. stop() only clears the running
 * flag, so the thread finishes its current step before it exits.
 */
package com.zenvolio.service.remote;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.remote.interfaces.BluetoothRfcommRemoteInterface;
import com.zenvolio.service.remote.interfaces.RemoteInterface;
import com.zenvolio.service.remote.interfaces.SerialRemoteInterface;
import com.zenvolio.service.remote.interfaces.SocketRemoteInterfaceHandler;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.List;

/**
 * Manages a remote connection.
 */
public class RemoteDeviceConnection implements TimerListener, Runnable
{
	private static final Logger LOG = LogManager.createLogger("remote.RemoteDeviceConnection");
	/**
	 * Chosen once in the constructor from RemoteService.remoteInterface, and left null for any
	 * value other than the three handled there.
	 */
	private RemoteInterface remoteChannel;
	/**
	 * Volatile because stop() is called from another thread than run(), and both loops in run()
	 * must see the change.
	 */
	private volatile boolean running = true;
	private String remoteDeviceName;
	private DeviceAdapter adapterManager;
	private EventService eventDispatcher;
	private Thread connectionThread;
	private Object streamLock = new Object();
	/**
	 * Created only for the socket channel with wifiDebug set, so every use is guarded by a null
	 * check.
	 */
	private ManagedTimer wifiDebugTimer;
	private ManagedTimer wifiConnectionTimer;
	private int networkId = -1;
	
	public RemoteDeviceConnection(DeviceAdapter adapterManager, EventService eventService)
	{
		this.adapterManager = adapterManager;
		this.eventDispatcher = eventService;
		
		final boolean secureConnection = FWController.getInstance().isRemoteClient();
		
		String remote = RemoteService.remoteInterface;
		if ("rfcomm".equals(remote))
			this.remoteChannel = new BluetoothRfcommRemoteInterface(2);
		else if ("socket".equals(remote))
			this.remoteChannel = new SocketRemoteInterfaceHandler(2222, true, secureConnection);
		else if ("serial".equals(remote))
			this.remoteChannel = new SerialRemoteInterface(2, true);
		
		if ("socket".equals(remote))
		{
			if (RemoteService.wifiDebug)
			{
				// Fires logWifiDebugInfo() through timerUpdate(); run() restarts it before each
				// connect attempt and stops it once the handshake ends, so it logs only while no
				// peer is connected.
				this.wifiDebugTimer = new ManagedTimer(this, "WIFI_DEBUG", RemoteService.wifiDebugDelay);
				if (RemoteService.wifiDebugRepeat)
					wifiDebugTimer.setRepeat(true);
				wifiDebugTimer.start();
			}
			if (RemoteService.wifiEnabled)
			{
				startWifiConnectionTimer();
			}
		}
		
		running = true;
		
		if (connectionThread == null)
		{
			connectionThread = new Thread(this, "RemoteDeviceConnection");
			connectionThread.start();
		}
	}
	
	@Override
	public void run()
	{
		synchronized(streamLock)
		{
			LOG.debug("Connection thread started");
			boolean wasConnected = false;
			
			DataInputStream ds = null;
			DataOutputStream os = null;
			
			while (running)
			{
				try
				{
					if (wifiDebugTimer != null)
					{
						if (!wifiDebugTimer.isRunning())
							wifiDebugTimer.start();
					}
					
					// Cleared before each attempt so that the finally block posts a disconnect
					// event only for sessions whose handshake got the peer's name.
					remoteDeviceName = null;
					remoteChannel.connect();
					
					ds = new DataInputStream(remoteChannel.getInputStream());
					os = new DataOutputStream(remoteChannel.getOutputStream());
					
					wasConnected = true;
					LOG.debug("Connected");
										
					// send the device information to the remote host
					os.writeUTF(adapterManager.getDeviceInfo().getDeviceName());
					os.flush();
					
					// read remote device information
					remoteDeviceName = ds.readUTF();
					
					notifyConnectionChanged(true, remoteChannel.getType(), remoteDeviceName);
					
					if (wifiDebugTimer != null)
						wifiDebugTimer.stop();
					
					// Read timeouts are counted over the whole session and never reset. The first
					// timeout gives 1, so the loop sleeps one second and pings again; the second
					// gives 2 > 1 and ends the session.
					int nbTimeouts = 0;
					while (running)
					{
						try
						{
							// ping
							os.writeInt(0);
							os.flush();
							
							// read ping value
							ds.readInt();
						}
						catch (InterruptedIOException ex)
						{
							nbTimeouts++;
						}
						catch (SocketException ex)
						{
							ex.printStackTrace();
							break;
						}
						catch (IOException ex)
						{
							// connection closed ?
							ex.printStackTrace();
							break;
						}
						
						if (nbTimeouts > 1)
						{
							LOG.warn("No exceptions on connection layer but haven't heard remote device for too long");
							break;
						}
						else
							Thread.sleep(1000);
					}
				}
				catch (InterruptedIOException ex)
				{
					ex.printStackTrace();
				}
				catch (Throwable ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					// Each stream is set to null once closed, so the next pass never closes it a
					// second time.
					if (ds != null)
					{
						try
						{
							ds.close();
							ds = null;
						}
						catch (Throwable ex)
						{
							ex.printStackTrace();
						}
					}
					if (os != null)
					{
						try
						{
							os.close();
							os = null;
						}
						catch (Throwable ex)
						{
							ex.printStackTrace();
						}
					}
					if (wasConnected)
					{
						LOG.debug("Disconnected");
						if (remoteDeviceName != null)
						{
							notifyConnectionChanged(false, remoteChannel.getType(), remoteDeviceName);
							remoteDeviceName = null;
							logWifiDebugInfo();
						}
						wasConnected = false;
					}
					// Runs after every attempt, successful or not, before the five-second wait.
					remoteChannel.disconnect();
				}
				
				if (running)
				{
					try
					{
						// wait 5 seconds before retrying to connect
						Thread.sleep(5000);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		
		LOG.debug("Closing thread.");
		connectionThread = null;
		if (wifiDebugTimer != null)
			wifiDebugTimer.stop();
	}
	
	public void stop()
	{
		// Does not interrupt the thread, which leaves only when it next checks running, after its
		// current blocking call or sleep.
		this.connectionThread = null;
		running = false;
		if ( wifiDebugTimer != null )
			wifiDebugTimer.stop();
	}
	
	private void startWifiConnectionTimer()
	{
		if (wifiConnectionTimer == null)
			wifiConnectionTimer = new ManagedTimer(this, "WIFI_CONNECTION", 20000, true);
		wifiConnectionTimer.start();
	}
	
	private void stopWifiConnectionTimer()
	{
		if (wifiConnectionTimer != null)
			wifiConnectionTimer.stop();
	}
	
	private void notifyConnectionChanged(boolean connected, String name, String deviceName)
	{
		LOG.info("Remote device " + (connected ? "connected" : "disconnected") + " : " + name + " => " + deviceName);
		
		// notify the event
		eventDispatcher.postEvent(
				17,
				new RemoteConnectionEvent(connected, Clock.now(), name, deviceName));
		
		// WiFi handling applies only to the socket channel with wifiEnabled: a disconnect starts
		// the connection timer again and a connect stops it.
		if ("socket".equals(RemoteService.remoteInterface) && RemoteService.wifiEnabled)
		{
			if (!connected)
				startWifiConnectionTimer();
			else
			{
				stopWifiConnectionTimer();
				if (RemoteService.wifiRemoveOtherNetworks)
				{
					WifiController wc = adapterManager.getWifi();
					if (wc != null)
					{
						// Every saved network whose id differs from the value returned by
						// getNetworkCount() is passed to enableNetwork().
						int networkID = wc.getNetworkCount();
						if (networkID != -1)
						{
							LOG.debug("Connected to network ID : " + networkID);
							List<WifiConfiguration> configurations = wc.getSavedNetworks();
							if (configurations != null)
							{
								for (WifiConfiguration config : configurations)
								{
									if (config.networkId != networkID)
										wc.enableNetwork(config.networkId);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void logWifiDebugInfo()
	{
		WifiManager wm = (WifiManager) FWController.getInstance().getSystemService(Context.WIFI_SERVICE);
		
		LOG.debug("WiFi debug");
		LOG.debug("WiFi enabled = " + wm.isWifiEnabled() + " ; state = " + wm.getWifiState());
		if (wm.isWifiEnabled())
		{
			LOG.debug("Latest access point scan : " + wm.getScanResults());
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null)
			{
				LOG.debug("WiFi info : " + wifiInfo.toString());
				// With 101 levels, calculateSignalLevel() maps the RSSI onto a level from 0 to
				// 100.
				LOG.debug("WiFi signal level = " + WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 101));
			}
		}
		LOG.debug("~ WiFi debug");
	}
	
	@Override
	public void timerUpdate(ManagedTimer t)
	{
		if (t == wifiDebugTimer)
		{
			logWifiDebugInfo();
		}
		else if (t == wifiConnectionTimer)
		{
			if (RemoteService.wifiEnabled)
			{
				WifiController wc = adapterManager.getWifi();
				if (wc != null)
				{
					List<WifiConfiguration> networks = wc.getSavedNetworks();
					// When exactly one network is saved, each tick disables it with
					// setNetworkEnabled(id, false); zero or several saved networks leave things as
					// they are.
					if (networks != null && networks.size() == 1)
					{
						WifiConfiguration config = networks.get(0);
						wc.setNetworkEnabled(config.networkId, false);
					}
				}
			}
		}
	}
}
