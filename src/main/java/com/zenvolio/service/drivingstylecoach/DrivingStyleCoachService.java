/*
 * Subscribes to summary and reset events when started with its EventService dependency. It keeps
 * the latest LOGIN, BEGIN_DAY and BEGIN_TRIP summaries whose BEGIN_DAY source matches the filter,
 * and pushes that one shared map to each listener. Configuration updates set the filter, the
 * reference fuel and the unit type. The convert methods delegate to the calculator of the selected
 * FuelEcononyType.
 */
package com.zenvolio.service.drivingstylecoach;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingStyleSummaryEvent;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Main DrivingStyle Coaching Service responsible for filtering the
 * received summaries by source and publishing the relevant summaries to
 * interested listeners.
 */
public class DrivingStyleCoachService implements ConfigurationObserver, EventObserver, ServiceComponent {

	// KEYS
	public static final String KEY_REFERENCE_FUEL = "paramReferenceFuel";
	public static final String KEY_FUEL_ECONOMY_TYPE = "paramFuelEconomyType";
	public static final String KEY_SOURCE_FILTER = "paramSourceFilter";

	// desired summary
	private String tripKey = "BEGIN_TRIP";
	/**
	 * Default source, restored whenever the configured filter is missing or blank.
	 */
	private String sourceFilter = "FMS";
	private double referenceFuel = 50.0D;
	private FuelEcononyType fuelEconomyType = FuelEcononyType.KML;
	// LISTENERS
	private Map summaries;
	/**
	 * Created lazily as a HashSet, so a listener added twice is kept once and the order of
	 * notification is not fixed.
	 */
	private Set listeners;
	// SERVICE DEPENDENCIES
	private EventService eventBus;

	public String getServiceId() {
		return this.getClass().getName();
	}

	public String[] getServiceDependencies() {
		return new String[]{EventService.class.getName()};
	}

	/**
	 * An EventService must be among the dependencies, because addObserver is called on eventBus
	 * without a null check.
	 */
	public void start(ServiceComponent[] dependencies, Context context){
		for (int i = 0; i < dependencies.length; i++) {
			if (dependencies[i] instanceof EventService) {
				eventBus = (EventService) dependencies[i];
			}
		}

		// driving style summary and reset events
		eventBus.addObserver(this, new int[]{35, 13});

	}

	public void stop() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	public void event(int id, Event event) {
		if (id == 35) {
			DrivingStyleSummaryEvent dsse = (DrivingStyleSummaryEvent) event;
			Map summaries = dsse.getSummaries();
			if (summaries == null) {
				return;
			}
			// Summaries without a BEGIN_DAY entry are ignored, and the source must equal the
			// filter exactly, case included.
			DrivingStyleSummary daySummary = (DrivingStyleSummary) summaries.get("BEGIN_DAY");
			String source = null;
			if (daySummary != null) {
				source = daySummary.getSource();
				if (source.equals(sourceFilter)) {
					// LOGIN and BEGIN_DAY are overwritten on every match, even with null, while
					// BEGIN_TRIP keeps its earlier value when this event has none.
					getSummaries().put("LOGIN", summaries.get("LOGIN"));
					getSummaries().put("BEGIN_DAY", summaries.get("BEGIN_DAY"));
					// now only if trip events occured
					if (summaries.get("BEGIN_TRIP") != null) {
						getSummaries().put("BEGIN_TRIP", summaries.get("BEGIN_TRIP"));
					}
					notifyListenersSummaries();
				}
			}
		} else if (id == 13) {
			notifyListenersReset();
		}
	}

	/**
	 * A null listener is ignored. A new listener receives the current trip key immediately.
	 */
	public void addListener(DrivingStyleCoachListener listener) {
		if (listeners == null) {
			listeners = new HashSet();
		}

		if (listener != null) {
			listeners.add(listener);
			listener.setTripKey(tripKey);
		}
	}

	public void removeListener(DrivingStyleCoachListener listener) {
		if (listeners == null) {
			return;
		}

		if (listener != null) {
			listeners.remove(listener);
		}
	}

	private void notifyListenersSummaries() {
		if (listeners != null) {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				DrivingStyleCoachListener listener = (DrivingStyleCoachListener) iterator.next();
				// Every listener receives the same map instance that this service keeps updating.
				listener.onSummariesUpdated(getSummaries());

			}
		}
	}

	private void notifyListenersReset() {
		if (listeners != null) {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				DrivingStyleCoachListener listener = (DrivingStyleCoachListener) iterator.next();
				listener.onReset();

			}
		}
	}

	/**
	 * Listeners that are already registered are not told about the new key.
	 */
	public void setTripKey(String tripKey) {
		this.tripKey = tripKey;
	}

	public String getTripKey() {
		return tripKey;
	}

	public Map getSummaries() {
		if (summaries == null) {
			summaries = new HashMap();
		}
		return summaries;
	}

	public DrivingStyleSummary getCurrentSummary() {
		// Returns null until a summary has been stored under the current trip key.
		return (DrivingStyleSummary) getSummaries().get(getTripKey());
	}

	public FuelEcononyType getFuelEconomyType() {
		return fuelEconomyType;
	}

	public double getReferenceFuel() {
		return referenceFuel;
	}

	/**
	 * Convert distance (in Kilometers) to the configured unit
	 *
	 * @param kilometers value
	 * @return the converted distance
	 */
	public double convertDistance(double kilometers) {
		return getFuelEconomyType().calculateDistance(kilometers);
	}

	public double convertVolume(double liters) {
		return getFuelEconomyType().calculateVolume(liters);
	}

	public double convertEconomy(double kmPerLiter) {
		return getFuelEconomyType().calculateEconomy(kmPerLiter);
	}

	/**
	 * A blank filter resets to "FMS", an unparsable reference fuel keeps the previous value, and a
	 * missing or unknown economy type falls back to KML.
	 */
	public void configurationUpdated(Map parameters) {
		String value = (String) parameters.get(KEY_SOURCE_FILTER);
		if (value != null && value.trim().length() > 0) {
			sourceFilter = value;
		} else {
			sourceFilter = "FMS";
		}
		value = (String) parameters.get(KEY_REFERENCE_FUEL);
		if (value != null && value.trim().length() > 0) {
			try {
				referenceFuel = Double.parseDouble(value);
			} catch (Exception ignored) {
				// keep the previous reference fuel
			}
		}

		value = (String) parameters.get(KEY_FUEL_ECONOMY_TYPE);
		fuelEconomyType = FuelEcononyType.getType(value);
	}

	public String getServiceConfigurationId() {
		return "drivingstylecoach";
	}

	public int getServiceConfigurationResourceId() {
		return R.xml.drivingstylecoach;
	}

	/**
	 * Type codes "1" to "4" each select one calculator, which does all of that type's conversions.
	 */
	public enum FuelEcononyType {
		KML("1", new KmlFuelCalc()),
		L100KM("2", new L100KmFuelCalc()),
		MPG_US("3", new MpgUsFuelCalc()),
		MPG_IMP("4", new MpgImpFuelCalc());
		private final String typeCode;
		private FuelCalc calc;

		FuelEcononyType(String typeCode, FuelCalc calc) {
			this.typeCode = typeCode;
			this.calc = calc;
		}

		/**
		 * Matches codes ignoring case. Null or unknown codes give KML, because
		 * equalsIgnoreCase(null) is false.
		 */
		public static FuelEcononyType getType(String typeCode) {
			FuelEcononyType[] types = values();
			for (int i = 0; i < types.length; i++) {
				FuelEcononyType type = types[i];
				if (type.typeCode.equalsIgnoreCase(typeCode)) {
					return type;
				}
			}
			return KML;
		}

		public double calculateEconomy(double kmPerLiter) {
			return calc.toEconomy(kmPerLiter);
		}

		public double calculateVolume(double liter) {
			return calc.toVolume(liter);
		}

		public double calculateDistance(double km) {
			return calc.toDistance(km);
		}


	}
}
