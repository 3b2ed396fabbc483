/*
 * Saves a preference edit in its string form to the given SharedPreferences, commits it at once,
 * and asks the ParametersFragment to refresh.
 */
package com.zenvolio.service.config.views;

import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * The preference change is put at work here.
 * 
 */
class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final ParametersFragment observer;
	final SharedPreferences preferences;
	
	PreferenceChangeListener(ParametersFragment observer,SharedPreferences sharedPreferences) {
		this.observer=observer;
		this.preferences=sharedPreferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference,Object newValue) {
		if(newValue!=null){
			SharedPreferences.Editor editor=this.preferences.edit();
			editor.putString(preference.getKey(),newValue.toString());
			editor.commit();
			ParametersFragment.log.info("Updated configuration : "+preference.getKey()+" => '"+newValue+"'");
			this.observer.refresh();
		}
		// Returning false stops the Preference from storing the value itself, so the write above
		// is the only one. A null value is rejected and nothing is written.
		return false;
	}
}
