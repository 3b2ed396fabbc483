package com.zenvolio.service.temperatureui;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.SensorUpdateEvent;
import com.zenvolio.service.model.temperature.TemperatureData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Presentation layer (UI) component for the temperature service.<br/>
 * This component registers to sensor update events (type 44) from the
 * "TEMP" source with metadata being {@link TemperatureData} objects.
 * 
 * 
 */
public class TemperatureUiService implements ConfigurationObserver, EventObserver, ServiceComponent {

	private EventService eventManager;

	/**
	 * list of listeners
	 */
	private List listeners;

	/**
	 * temperature readings, keyed by sensor index
	 */
	private Map temperatures;

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.temperatureui;
	}

	@Override
	public String getServiceConfigurationId() {
		return "temperatureui";
	}

	@Override
	public void configurationUpdated(Map configuration) {
		// do nothing
	}

	@Override
	public String getServiceId() {
		return TemperatureUiService.class.getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { EventService.class.getName() };
	}

	/** context, once start is received */
	private Context context;

	/** whether this service was started already. */
	private boolean started = false;

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		this.context = context;
		// If no EventService is among the dependencies, eventManager stays null and addObserver
		// below throws.
		for (int i = 0; i < dependencies.length; i++) {
			if (dependencies[i] instanceof EventService) {
				eventManager = (EventService) dependencies[i];
			}
		}

		// Created only here, so getTemperatures must not be called before start, when the map is
		// still null.
		temperatures = new TreeMap();

		started = true;

		// Registered only after the map exists, because event() writes into it.
		eventManager.addObserver(this, new int[] { 44 });

		// push initial readings
		notifyListeners();
	}

	@Override
	public void event(int event, Event eventData) {
		switch (event) {
		case 44: {
			SensorUpdateEvent up = (SensorUpdateEvent) eventData;
			if ("TEMP".equals(up.getSource())) {
				// Each update carries the full set of readings, so sensors missing from it are
				// dropped; a repeated index keeps the last entry.
				temperatures.clear();
				for (int i = 0; i < up.getMetaData().length; i++) {
					TemperatureData data = (TemperatureData) up.getMetaData()[i];
					// TreeMap keeps readings sorted by index, so getTemperatures returns them in
					// ascending index order.
					temperatures.put(data.getIndex(), data);
				}
				notifyListeners();
			}
			break;
		}
		}
	}

	/**
	 * return list of readings<br/>
	 * 
	 * @return list of {@link TemperatureData} objects
	 */
	public List getTemperatures() {
		// A new copy on every call, so callers can change the list without touching the stored
		// readings.
		return new LinkedList(temperatures.values());
	}

	/**
	 * add listener. The same listener can only be registered once
	 * 
	 * @param l
	 *            listener
	 */
	public void addListener(TemperatureListener l) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		// Removing first keeps a single entry per listener and moves it to the end of the
		// notification order.
		listeners.remove(l);
		listeners.add(l);

	}

	/**
	 * remove listener
	 * 
	 * @param l
	 *            listener
	 */
	public void removeListener(TemperatureListener l) {
		if (listeners == null) {
			return;
		}
		listeners.remove(l);
	}

	/**
	 * Notifies all registered listeners about current readings
	 */
	private void notifyListeners() {
		if (listeners == null) {
			return;
		}
		TemperatureListener l;
		// Listeners must not add or remove listeners from inside the callback, or the iterator
		// throws ConcurrentModificationException.
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			l = (TemperatureListener) it.next();
			// Each listener gets its own copy of the readings.
			l.onTemperaturesChanged(getTemperatures());
		}
	}

	@Override
	public void stop() {
		// do nothing
	}

}
