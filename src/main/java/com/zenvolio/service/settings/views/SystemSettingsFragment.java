/*
 * Shows a list of system settings shortcuts and opens the matching screen when one is tapped.
 * buildMenuEntries decides which entries appear, based on the device type, the adapter
 * preferences, the roles of logged-in users and whether a platform settings activity resolves.
 * openEntry maps each entry key to a platform settings intent, a vendor settings submenu, or the
 * in-app language fragment. The order of entries in the list is the order in which they are added.
 */
package com.zenvolio.service.settings.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingsFragment extends BaseFragment {
	
	/**
	 * These keys only link the entries built in buildMenuEntries to the branches in openEntry.
	 * Users see the labels from string resources instead, so a new key has to be handled in both
	 * places.
	 */
	private static final String KEY_DISPLAY = "display";
	private static final String KEY_LOCALE = "locale";
	private static final String KEY_INPUT = "input";
	private static final String KEY_DATETIME = "datetime";
	private static final String KEY_WIFI = "wifi";
	private static final String KEY_BLUETOOTH = "bluetooth";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_STORAGE = "storage";
	private static final String KEY_ABOUT = "about";
	private static final String KEY_GARMIN_MAP_VEHICLE = "garmin_map_vehicle";
	private static final String KEY_GARMIN_LORRY_PROFILE = "garmin_lorry_profile";
	private static final String KEY_GARMIN_NAVIGATION = "garmin_navigation";
	private static final String KEY_GARMIN_DISPLAY = "garmin_display";
	private static final String KEY_GARMIN_TRAFFIC = "garmin_traffic";
	private static final String KEY_GARMIN_UNIT_TIME = "garmin_unit_time";
	private static final String KEY_GARMIN_LANGUAGE_KEYBOARD = "garmin_language_keyboard";
	private static final String KEY_GARMIN_PROXIMITY_ALERT = "garmin_proximity_alert";
	private static final String KEY_GARMIN_SOUND = "garmin_SOUND";
	private static final String KEY_GARMIN_DEVICE = "garmin_device";

	/**
	 * Set in onActivityCreated before the menu is built. buildMenuEntries and openEntry both
	 * depend on it being non-null.
	 */
	private FWController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.system_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The controller must be assigned before buildMenuEntries runs, because that method reads
		// preferences and login roles through it.
		controller = FWController.getInstance();
		ItemListAdapter entriesAdapter = new ItemListAdapter(getActivity(), R.layout.default_list_entry,
				buildMenuEntries(), new SettingsLabelProvider(this));
		entriesAdapter.setBackgroundResource(R.drawable.settings_background);

		ListView settingsList = (ListView) getView().findViewById(R.id.system_settings_list);
		settingsList.setAdapter(entriesAdapter);
		settingsList.setOnItemClickListener(new EntryClickListener(this));
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns a raw list of MenuEntry objects in display order. Platform entries are added only
	 * when their intent resolves to an activity, so openEntry's startActivity for them has a
	 * target. The vendor submenu entries are added without any resolve check.
	 */
	private List buildMenuEntries() {
		PackageManager packageManager = getActivity().getPackageManager();
		List entries = new ArrayList();

    	// Devices from version 3.5 on get the Garmin settings menu entries
    	boolean isNewGarminLayout = AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.5f);

		// Both preferences default to "false", so Wi-Fi and Bluetooth are hidden unless the
		// preference enables them or an installer or customer admin is logged in.
		SharedPreferences sharedPreferences = controller.getSharedPreferences("adapter", 0);
		String setting = sharedPreferences.getString("paramAllowBluetoothSettingsAccess", "false");
		boolean allowBluetooth = Boolean.valueOf(setting);

		setting = sharedPreferences.getString("paramAllowWifiSettingsAccess", "false");
		boolean allowWifi = Boolean.valueOf(setting);

		// On vendor devices at or above the 3.5 version threshold, the vendor submenu entries
		// replace the platform ones. The lorry profile entry is added only when Build.PRODUCT
		// matches one specific product value.
		if (isNewGarminLayout) {
			entries.add(new MenuEntry(this, KEY_GARMIN_MAP_VEHICLE, R.string.settingsSystemGarminMapVehicle));
	           if ("fleet_670".equals(Build.PRODUCT))
	           {  
	        	   entries.add(new MenuEntry(this, KEY_GARMIN_LORRY_PROFILE, R.string.settingsSystemGarminLorryProfile));
	           }
			entries.add(new MenuEntry(this, KEY_GARMIN_NAVIGATION, R.string.settingsSystemGarminNavigation));
			entries.add(new MenuEntry(this, KEY_GARMIN_DISPLAY, R.string.settingsSystemGarminDisplay));
			entries.add(new MenuEntry(this, KEY_GARMIN_TRAFFIC, R.string.settingsSystemGarminTraffic));
			entries.add(new MenuEntry(this, KEY_GARMIN_UNIT_TIME, R.string.settingsSystemGarminUnitTime));
			entries.add(new MenuEntry(this, KEY_GARMIN_LANGUAGE_KEYBOARD, R.string.settingsSystemGarminLanguageKeyboard));
			entries.add(new MenuEntry(this, KEY_GARMIN_PROXIMITY_ALERT, R.string.settingsSystemGarminProximityAlert));
			entries.add(new MenuEntry(this, KEY_GARMIN_SOUND, R.string.settingsSystemGarminSound));

	        // Same visibility rule as the other layout, but each check builds its own Intent.
	        if (allowWifi || controller.getAuthenticationService().isInstallerLoggedIn() || controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
	        	Intent launchInterface = new Intent(Settings.ACTION_WIFI_SETTINGS);
	        	if (launchInterface.resolveActivity(packageManager) != null) {
	            	entries.add(new MenuEntry(this, KEY_WIFI, R.string.settingsSystemWireless));
	            }
			}
			if (allowBluetooth || controller.getAuthenticationService().isInstallerLoggedIn() || controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
				Intent launchInterface = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				if (launchInterface.resolveActivity(packageManager) != null) {
					entries.add(new MenuEntry(this, KEY_BLUETOOTH, R.string.settingsSystemBluetooth));
				}
			}
			
			// The device entry is limited to installers and customer admins.
			if (controller.getAuthenticationService().isInstallerLoggedIn() || controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
				entries.add(new MenuEntry(this, KEY_GARMIN_DEVICE, R.string.settingsSystemGarminDevice));
			}
			
		} else {
			
		// This branch reuses one Intent and changes only its action before each resolve check. For
		// example, if nothing handles ACTION_INPUT_METHOD_SETTINGS, the input entry is skipped and
		// the date entry still follows.
		Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_SOUND, R.string.settingsSystemSound));
		}

		intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_DISPLAY, R.string.settingsSystemDisplay));
		}

		intent.setAction(Settings.ACTION_LOCALE_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_LOCALE, R.string.settingsSystemLocale));
		}

		intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_INPUT, R.string.settingsSystemInput));
		}

		intent.setAction(Settings.ACTION_DATE_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_DATETIME, R.string.settingsSystemDateTime));
		}

		// Storage appears only for a customer admin; an installer login alone does not show it.
		if (controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
			intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
			if (intent.resolveActivity(packageManager) != null) {
				entries.add(new MenuEntry(this, KEY_STORAGE, R.string.settingsSystemStorage));
			}
		}
		if (allowWifi || controller.getAuthenticationService().isInstallerLoggedIn() || controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			if (intent.resolveActivity(packageManager) != null) {
				entries.add(new MenuEntry(this, KEY_WIFI, R.string.settingsSystemWireless));
			}
		}
		if (allowBluetooth || controller.getAuthenticationService().isInstallerLoggedIn() || controller.getAuthenticationService().isCustomerAdminLoggedIn()) {
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			if (intent.resolveActivity(packageManager) != null) {
				entries.add(new MenuEntry(this, KEY_BLUETOOTH, R.string.settingsSystemBluetooth));
			}
		}

		// About has no role condition and is added last whenever a handler exists.
		intent.setAction(Settings.ACTION_DEVICE_INFO_SETTINGS);
		if (intent.resolveActivity(packageManager) != null) {
			entries.add(new MenuEntry(this, KEY_ABOUT, R.string.settingsSystemAbout));
		}
		
		}
		
		return entries;
	}

	/**
	 * Called by EntryClickListener. Each key opens its own screen, and a key that matches no
	 * branch does nothing.
	 */
	void openEntry(MenuEntry menuEntry) {

		if (KEY_DISPLAY.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
		} else if (KEY_LOCALE.equals(menuEntry.getKey())) {
			// When internal language selection is enabled, the app's own language fragment
			// replaces this list. Otherwise the platform locale screen opens.
			if (controller.isInternalLanguageSelectionEnabled()) {
				replaceWithFragment(new LanguageSettingsFragment());
			} else {
				startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
			}
		} else if (KEY_INPUT.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
		} else if (KEY_WIFI.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} else if (KEY_BLUETOOTH.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
		} else if (KEY_SOUND.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
		} else if (KEY_DATETIME.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
		} else if (KEY_STORAGE.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
		} else if (KEY_ABOUT.equals(menuEntry.getKey())) {
			startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
		} else if (KEY_GARMIN_MAP_VEHICLE.equals(menuEntry.getKey())) { 
			// Each vendor entry passes a fixed submenu name that the vendor settings activity
			// reads from the subMenu extra.
			openGarminSubMenu("MAP_AND_VEHICLE");
		} else if (KEY_GARMIN_LORRY_PROFILE.equals(menuEntry.getKey())) { 
			openGarminSubMenu("TRUCK_PROFILE");
		} else if (KEY_GARMIN_NAVIGATION.equals(menuEntry.getKey())) { 
			openGarminSubMenu("NAVIGATION");
		} else if (KEY_GARMIN_DISPLAY.equals(menuEntry.getKey())) { 
			openGarminSubMenu("DISPLAY");
		} else if (KEY_GARMIN_TRAFFIC.equals(menuEntry.getKey())) { 
			openGarminSubMenu("TRAFFIC");
		} else if (KEY_GARMIN_UNIT_TIME.equals(menuEntry.getKey())) { 
			openGarminSubMenu("UNITS_AND_TIME");
		} else if (KEY_GARMIN_LANGUAGE_KEYBOARD.equals(menuEntry.getKey())) { 
			openGarminSubMenu("LANGUAGE_AND_KEYBOARD");
		} else if (KEY_GARMIN_PROXIMITY_ALERT.equals(menuEntry.getKey())) { 
			openGarminSubMenu("PROXIMITY_ALERTS");
		} else if (KEY_GARMIN_SOUND.equals(menuEntry.getKey())) {
			openGarminSubMenu("SOUND");
		} else if (KEY_GARMIN_DEVICE.equals(menuEntry.getKey())) {
			openGarminSubMenu("DEVICE_ABOUT");
		}
			
	}

	/**
	 * Sends the vendor settings action with the sub-settings category, the chosen submenu name and
	 * displayRelated set to false.
	 */
	private void openGarminSubMenu(String subMenu) {
		Intent intent = new Intent("com.garmin.action.SETTINGS");
		intent.addCategory("com.garmin.intent.category.SUB_SETTINGS");
		intent.putExtra("subMenu", subMenu);
		intent.putExtra("displayRelated", false);
		startActivity(intent);
	}

	/**
	 * Removing this fragment and adding the new one in the same transaction, pushed to the back
	 * stack, lets Back undo both steps and bring this list back. The hosting activity's layout
	 * must contain settings_container.
	 */
	private void replaceWithFragment(BaseFragment fragment) {
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.add(R.id.settings_container, fragment, fragment.getClass().getName());
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Title and subtitle resources that BaseFragment exposes for this screen.
	 */
	@Override
	public int getTitleResId() {
		return R.string.configurationServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return R.string.settingsSubTitleSystem;
	}
}
