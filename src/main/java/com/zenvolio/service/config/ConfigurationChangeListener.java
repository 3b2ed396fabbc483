/*
 * Passes SharedPreferences change callbacks to a ConfigurationObserver. On any key change it hands
 * over the full current value map, not just the changed key, and logs anything the observer throws
 * instead of passing it on.
 */
package com.zenvolio.service.config;

import android.content.SharedPreferences;

/**
 * The preference change is put at work here.
 * 
 */
class ConfigurationChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final ReferenceConfigurationService service;
	private ConfigurationObserver observer;
	
	public ConfigurationChangeListener(ReferenceConfigurationService c, ConfigurationObserver o) {
		this.service=c;
		this.observer=o;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		try{
			this.observer.configurationUpdated(sharedPreferences.getAll());
		} catch(Exception e){
			ReferenceConfigurationService.log.error("Exception caught",e);
		}
	}
}
