package com.zenvolio.service.canbus;

import com.zenvolio.service.adapter.SettingsListener;
import com.zenvolio.service.adapter.implementations.ThreeRTabletManager;

import java.util.Map;

/**
 * CAN bus interface of the tablet platform, loaded by name by CanBusService: the settings go to
 * the tablet manager (CAN baud rate), and enabling makes the manager read the CAN bus and pass the
 * frames to CanBusService.
 */
public class ThreeRTabletCanBusInterface implements SettingsListener {

	public void applySettings(Map map) {
		if (map != null) {
			ThreeRTabletManager.getInstance().setCanBusConfigurations(map);
		}
	}

	public void setEnabled(boolean enabled) {
		ThreeRTabletManager.getInstance().setReadFromCanBus(enabled);
	}
}
