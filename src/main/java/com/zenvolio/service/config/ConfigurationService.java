/*
 * Contract for reading, updating and clearing string settings grouped by configuration id.
 */
package com.zenvolio.service.config;

import java.util.Map;

public interface ConfigurationService {
	String getValue(String configId,String key);
	void clearAll();
	void clearConfigurations(String configId);
	boolean updateValues(String configId,Map values);
}
