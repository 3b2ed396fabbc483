/*
 * Keeps the latest CAN bus data map and turns it into diagnostics report rows, either a full debug
 * listing or a short summary. A refresh marks an upload as pending. When data is already held it
 * starts a background loader at once; otherwise it asks for data and subscribes to the two CAN
 * data event types. Each arriving event replaces the held map and, while a refresh is still
 * pending, starts another loader; the loader clears the pending flag after a successful upload.
 */
package com.zenvolio.service.diagnostics.data;

import android.content.res.Resources;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.CanFmsDiagnosticsEvent;
import com.zenvolio.service.event.types.CanFmsEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RequestCanbusDataEvent;
import com.zenvolio.service.util.time.Clock;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CanbusDiagnostics extends ReportBuilder implements EventObserver {

	FWController fwController;
	
	/**
	 * Latest data map; replaced both by events and by each buildReport call.
	 */
	Map data;
	boolean refreshPending;
	
	public CanbusDiagnostics() {
		fwController = FWController.getInstance();
	}

	/**
	 * Synchronized so concurrent builds on this instance cannot interleave rows in the shared item
	 * list.
	 */
	public synchronized List buildReport(Resources resources, Map data, boolean debugLevel) {
		this.data = data;
		
		startReport(resources);
		
		addHeader(R.string.diagnosticsCanbus);
		
		if (debugLevel) {
			addFormattedMapItem(data, "timeUnix", R.string.diagnosticsCanbusDateTime, dateFormat);
			addFormattedMapItem(data, "valid", R.string.diagnosticsCanbusValid, yesNoFormat);
			
			List errors = (List) data.get("errors");
			if (errors != null) {
				int i = 1;
				// Errors are numbered from 1; two errors give rows labelled with the error text
				// plus " 1" and " 2".
				for (Iterator it = errors.iterator(); it.hasNext(); i++) {
					String error = (String) it.next();
					addItem(resources.getString(R.string.diagnosticsCanbusError) + " " + i, error);
				}
			}
			addMapItem(data, "canbusType", R.string.diagnosticsCanbusType);
			if ("squarell".equals(data.get("canbusType"))) {
				addMapItem(data, "firmware", R.string.diagnosticsCanbusFirmware);
				addMapItem(data, "dcf", R.string.diagnosticsCanbusDCF);
				addMapItem(data, "profile", R.string.diagnosticsCanbusProfile);
			}
			else if ("cango".equals(data.get("canbusType"))) {
				// For this bus type the value stored under "dcf" is shown under the firmware
				// label.
				addMapItem(data, "dcf", R.string.diagnosticsCanbusFirmware);
			}
			
			addMapItem(data, "VIN", R.string.diagnosticsCanbusVIN);
			addMapItem(data, "vehicleRegNr", R.string.diagnosticsCanbusVehicleRegistrationNumber);
			addFormattedMapItem(data, "odo", R.string.diagnosticsCanbusOdometer, decimalFormat);
			addFormattedMapItem(data, "speed", R.string.diagnosticsCanbusSpeed, integerFormat);
			addFormattedMapItem(data, "rpm", R.string.diagnosticsCanbusRPM, integerFormat);
			addFormattedMapItem(data, "fuelLevel", R.string.diagnosticsCanbusFuelLevel, decimalFormat);
			addFormattedMapItem(data, "pto", R.string.diagnosticsCanbusPTO, onOffFormat);
			addFormattedMapItem(data, "torque", R.string.diagnosticsCanbusTorque, integerFormat);
			addFormattedMapItem(data, "totalFuelUsed", R.string.diagnosticsCanbusFuelUsed, decimalFormat);
			addFormattedMapItem(data, "totalFuelUsed2", R.string.diagnosticsCanbusFuelUsed2, decimalFormat);
			addFormattedMapItem(data, "fuelUsedIdle", R.string.diagnosticsCanbusFuelIdle, decimalFormat);
			addFormattedMapItem(data, "fuelUsedPTO", R.string.diagnosticsCanbusFuelPTO, decimalFormat);
			addFormattedMapItem(data, "engineHours", R.string.diagnosticsCanbusEngineHours, decimalFormat);
			addFormattedMapItem(data, "driving", R.string.diagnosticsCanbusDrivingTime, decimalFormat);
			addFormattedMapItem(data, "idle", R.string.diagnosticsCanbusIdleTime, decimalFormat);
			addFormattedMapItem(data, "PTO", R.string.diagnosticsCanbusPTOTime, decimalFormat);
			addFormattedMapItem(data, "cruise", R.string.diagnosticsCanbusCruiseTime, decimalFormat);
			addFormattedMapItem(data, "cruiseDistance", R.string.diagnosticsCanbusCruiseDistance, decimalFormat);
			String tachoNumber = (String) data.get("TachoDriverNumber");
			// For squarell these two tacho numbers are shown as "-" instead of the raw value.
			if ("squarell".equals(data.get("canbusType"))
					&& ("FFFFFF".equals(tachoNumber) || "00000000004NE".equals(tachoNumber))) {
				addLabeledItem(R.string.diagnosticsCanbusDriverTacho, "-");
			}
			else {
				addMapItem(data, "TachoDriverNumber", R.string.diagnosticsCanbusDriverTacho);
			}
			addFormattedMapItem(data, "DriverPresent", R.string.diagnosticsCanbusDriverCardPresent, yesNoFormat);
			// Driver state is listed only when DriverPresent is a Boolean true.
			if (data.get("DriverPresent") != null && (Boolean) data.get("DriverPresent")) {
				String state = "?";
				Object stateObj = data.get("DriverState");
				if (stateObj != null) {
					// The state is parsed from its text, so an Integer or a numeric String both
					// work; codes outside 0 to 3 leave the state as "?".
					int stateCode = Integer.parseInt(stateObj.toString());
					switch (stateCode) {
					case 0:
						state = resources.getString(R.string.diagnosticsCanbusDriveStateResting);
						break;
					case 1:
						state = resources.getString(R.string.diagnosticsCanbusDriveStateAvailable);
						break;
					case 2:
						state = resources.getString(R.string.diagnosticsCanbusDriveStateWorking);
						break;
					case 3:
						state = resources.getString(R.string.diagnosticsCanbusDriveStateDriving);
						break;
					}
				}
				addLabeledItem(R.string.diagnosticsCanbusDriverState, state);
			}
		} else {
			addFormattedMapItem(data, "odo", R.string.diagnosticsCanbusOdometer, decimalFormat);
			addFormattedMapItem(data, "speed", R.string.diagnosticsCanbusSpeed, integerFormat);
			addFormattedMapItem(data, "rpm", R.string.diagnosticsCanbusRPM, integerFormat);
			// The short report shows PTO as yes/no, while the debug report shows it as on/off.
			addFormattedMapItem(data, "pto", R.string.diagnosticsCanbusPTO, yesNoFormat);
			addMapItem(data, "TachoDriverNumber", R.string.diagnosticsCanbusDriverTacho);
		}
		
		return getItems();
	}
	
	public Map getData() {
		return data;
	}
	
	public void refresh() {
		refreshPending = true;
		// Without data the loader waits for the first data event, which starts it because
		// refreshPending is already set.
		if (data != null) {
			startLoader();
		}
		else {
			requestData();
		}
	}
	
	/**
	 * No data counts as not stale. Otherwise the data is stale when timeUnix, which must be
	 * present as a Long in milliseconds, is more than 60 seconds old, or when valid is false. For
	 * example, timeUnix 10,000 at time 75,000 is 65,000 ms old and so stale. A missing valid flag
	 * counts as valid.
	 */
	public boolean isStale() {
		if (data == null) return false;
		
		boolean stale = false;
		
		long timestamp = ((Long) data.get("timeUnix")).longValue();
		stale = (Clock.currentTimeMillis() - timestamp > 60 * 1000);
		Object valid = data.get("valid");
		boolean isValid = (valid != null) ? ((Boolean) valid).booleanValue() : true;
		return (stale || !isValid);
	}
	
	private void requestData() {
		EventService eventService = fwController.getEventService();
		if (eventService == null) return;
			
		// With a remote CAN bus the data is requested explicitly before subscribing.
		if (!fwController.isLocalCanbus()) {
			eventService.postEvent(18, new RemoteEvent(51,
					new RequestCanbusDataEvent(true, -1L)));
		}
		
		int[] types = new int[] {
				34,
				55
			};
		// Type 34 carries CanFmsEvent data and type 55 CanFmsDiagnosticsEvent data, as handled in
		// event.
		eventService.addObserver(this, types);
	}
		
	private void startLoader() {
		// Starts a new thread per call; loaders still run one at a time through their shared lock.
		new Thread(new CanbusDataLoader(this)).start();
	}
	
	@Override
	public void event(int type, Event event) {
		Map canbusData = null;
		switch (type) {
		case 34:
			canbusData = ((CanFmsEvent) event).getCanFmsData();
			break;
		case 55:
			canbusData = ((CanFmsDiagnosticsEvent) event).getCanFmsData();
			break;
		}
		if (canbusData != null) {
			this.data = canbusData;
			if (refreshPending) {
				startLoader();
			}
		}
	}
	
}
