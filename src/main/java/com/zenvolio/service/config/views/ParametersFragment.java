package com.zenvolio.service.config.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

/**
 * Shows the parameters of one service (the preference xml given as argument "resId", stored
 * under the configuration id "serviceId") and lets them be edited. Each value is written by
 * {@link PreferenceChangeListener}, which then has the shown values refreshed.
 */
public class ParametersFragment extends PreferenceFragment {

	static final Logger log = LogManager.createLogger("config.views.ParametersFragment");

	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		int resId = args.getInt("resId");
		String serviceId = args.getString("serviceId");
		getPreferenceManager().setSharedPreferencesName(serviceId);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		preferences = getPreferenceManager().getSharedPreferences();
		addPreferencesFromResource(resId);
		attachListeners(getPreferenceScreen());
		refresh();
	}

	private void attachListeners(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				attachListeners((PreferenceGroup) preference);
			} else {
				preference.setOnPreferenceChangeListener(new PreferenceChangeListener(this, preferences));
			}
		}
	}

	/**
	 * Shows the stored value of every parameter as its text and summary.
	 */
	public void refresh() {
		if (getPreferenceScreen() != null) {
			refresh(getPreferenceScreen());
		}
	}

	private void refresh(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				refresh((PreferenceGroup) preference);
			} else if (preference.getKey() != null) {
				String value = preferences.getString(preference.getKey(), null);
				if (preference instanceof EditTextPreference) {
					((EditTextPreference) preference).setText(value);
				}
				preference.setSummary(value);
			}
		}
	}
}
