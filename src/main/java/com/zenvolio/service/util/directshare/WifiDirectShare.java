package com.zenvolio.service.util.directshare;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

/**
 * Shares the device's network over Wi-Fi Direct: creates a Wi-Fi P2P group with this device as
 * group owner (removing a group left over from before first) and hands its network name and pass
 * phrase to the listener, so that a remote device can join it.
 */
public class WifiDirectShare {

	private static final Logger LOG = LogManager.createLogger("util.directshare.WifiDirectShare");

	private final Context context;

	private final DirectShareListener listener;

	private WifiP2pManager manager;

	private WifiP2pManager.Channel channel;

	public WifiDirectShare(Context context, DirectShareListener listener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.listener = listener;
	}

	public void start() {
		manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		if (manager == null) {
			LOG.warn("WiFi Direct is not available");
			return;
		}
		channel = manager.initialize(context, Looper.getMainLooper(), null);
		manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
			public void onSuccess() {
				createGroup();
			}

			public void onFailure(int reason) {
				// no group to remove
				createGroup();
			}
		});
	}

	private void createGroup() {
		manager.createGroup(channel, new WifiP2pManager.ActionListener() {
			public void onSuccess() {
				LOG.debug("WiFi Direct group created");
				requestGroupInfo();
			}

			public void onFailure(int reason) {
				LOG.warn("Unable to create WiFi Direct group, reason : " + reason);
			}
		});
	}

	private void requestGroupInfo() {
		manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
			public void onGroupInfoAvailable(WifiP2pGroup group) {
				if (group != null) {
					listener.onGroupCreated(group.getNetworkName(), group.getPassphrase());
				} else {
					LOG.warn("No WiFi Direct group information available");
				}
			}
		});
	}
}
