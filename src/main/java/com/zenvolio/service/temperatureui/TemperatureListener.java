package com.zenvolio.service.temperatureui;

import java.util.List;

/**
 * Interface for updating a temperature list
 * 
 */
public interface TemperatureListener {
	/**
	 * notify a change in temperature readings
	 * 
	 * @param readings
	 *            list of {@link TemperatureData} objects
	 */
	public void onTemperaturesChanged(List readings);

}
