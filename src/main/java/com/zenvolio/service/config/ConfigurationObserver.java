package com.zenvolio.service.config;

import java.util.Map;

/**
 * Interface to listen to updates to configuration changes. Note that a change
 * can also happen as a default value is set on service start-up. If you have
 * default values in your configuration xml-file, the observer will be called
 * instantly after attaching itself to the observes.
 * 
 */
public interface ConfigurationObserver {

	/**
	 * Called when a value was updated in the configuration.
	 * 
	 * @param values
	 *            all values in this configuration
	 * 
	 */
	void configurationUpdated(Map values);
}
