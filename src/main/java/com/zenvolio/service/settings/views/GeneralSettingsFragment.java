/*
 * Shows the general settings list and runs the chosen action; which entries appear depends on the
 * logged-in role, stored adapter preferences and device state. buildItems decides the visible
 * entries when the activity is created and tags each with a string key. handleItemClick compares
 * the tapped item's title against those keys. Some actions call services on FWController and
 * confirm with a timed dialog. Others replace this fragment with a sub page in settings_container
 * on the back stack. The instruction install runs on its own thread using the recursive file
 * helpers defined here.
 */
package com.zenvolio.service.settings.views;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.RemoteDeviceDisconnectedService;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.config.views.ParametersActivity;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.event.types.RequestProvisioningSynchronisationEvent;
import com.zenvolio.service.event.types.RequestRebootEvent;
import com.zenvolio.service.log.LogService;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.provisioning.SoftwareUpdater;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeneralSettingsFragment extends BaseFragment

{
	/**
	 * Keys stored as SettingItem titles; handleItemClick matches against them, so each must stay
	 * unique and identical to the value buildItems passes.
	 */
	private static final String KEY_SYSTEM = "system";
	private static final String KEY_PARAMETERS = "parameters";
	private static final String KEY_PROVISIONING = "provisioning";

	private static final String KEY_SOFTWARE_UPDATE = "softwareupdate";
	private static final String KEY_REMOVE_NAVIGATION_PREFERENCE = "remove_navigation_preference";
	private static final String KEY_SEND_DEVICE_LOGS = "send_device_logs";
	private static final String KEY_SEND_DIAGNOSTICS = "send_diagnostics";
	private static final String KEY_CLEAR_KNOWN_USERS_PREFERENCE = "clear_known_users_preference";
	private static final String KEY_SHOW_UNCRADLED_NOTIFICATION = "show_uncradled_notification";
	private static final String KEY_RESTART_DEVICE = "restart_device";
	private static final String KEY_RESTART_REMOTE_DEVICE = "restart_remote_device";
	
	private static final String KEY_INSTALL_EXTERNAL_APPS = "install_external_apps";
	private static final String KEY_INSTRUCTION = "instruction";
	private static final String KEY_INSTALL_INSTRUCTION = "install_instruction";
	private static final String KEY_CANBUS_COMMANDS = "canbus_commmands";
	private static final String KEY_SOFTWARE_UPDATES = "software_updates";
	private static final String KEY_DELETE_KEPT_ATTACHMENTS = "delete_kept_attachments";

	private FWController controller;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.general_settings, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		controller = FWController.getInstance();
		
		ActionBar ab = getActivity().getActionBar();
		if(ab != null)
		{
			ab.setTitle(R.string.configurationServiceName);
		}
		
		// The items are built here only, so changes in login or connection state take effect only
		// the next time onActivityCreated runs, for example when Back returns from a sub page.
		ItemListAdapter adapter = new ItemListAdapter(getActivity(),R.layout.default_list_entry,buildItems(),new GeneralSettingsLabelProvider(this));
		adapter.setBackgroundResource(R.drawable.settings_background);
		
		ListView settingsList = (ListView)getView().findViewById(R.id.general_settings_list);
		settingsList.setAdapter(adapter);
		settingsList.setOnItemClickListener(new GeneralSettingsItemClickListener(this));
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Compares the item title with each key in turn; a title that matches none does nothing.
	 */
	void handleItemClick(SettingItem item)
	{
		if(KEY_SYSTEM.equals(item.getTitle()))
		{
			SharedPreferences prefs = controller.getSharedPreferences("adapter", Context.MODE_PRIVATE);
			// The preference is stored as a string, so Boolean.valueOf treats anything other than
			// "true", in any case, as false.
			Boolean deviceSettingsAllowed = Boolean.valueOf(prefs.getString("paramAllowDeviceSettingsAccess", "false"));
			// Without the preference and without installer login, the user gets the in-app
			// SystemSettingsFragment instead of the platform settings; customer-admin login alone
			// is not enough here.
			if(deviceSettingsAllowed == false && (!hasPrimaryAccess()))
			{
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(this);
				fragmentTransaction.add(R.id.settings_container, new SystemSettingsFragment(), SystemSettingsFragment.class.getName());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			else
			{
				// The settings screen that opens depends on the device checks in
				// AndroidAdapterService; any other device gets the standard Android settings
				// screen.
				if(AndroidAdapterService.onGarminDevice())
				{
					if(AndroidAdapterService.onGarminFleet7x0Device())
					{
						startActivity(new Intent("com.garmin.action.ANDROID_SETTINGS"));
					}
					else
					{
						Intent settingsIntent = new Intent();
						settingsIntent.setComponent(new ComponentName("com.garmin.pnd.hydra",
						        "com.garmin.pnd.hydra.SettingsActivity"));
						startActivity(settingsIntent);
					}
				}
				else
				{
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}
		}
		else if(KEY_PARAMETERS.equals(item.getTitle()))
		{
			getActivity().startActivity(new Intent(getActivity(), ParametersActivity.class));
		}
		else if(KEY_PROVISIONING.equals(item.getTitle()))
		{
			controller.getProvisioningService().requestUpdate();
			// Besides the local update request, a synchronisation request is sent wrapped in a
			// RemoteEvent.
			controller.getEventService().postEvent(18,
			        new RemoteEvent(37,
			                new RequestProvisioningSynchronisationEvent()));
			DialogLauncher.showDialogWithTimeout(R.string.warning,
			        R.string.settingsProvisioningUpdateStarted,
			        R.string.ok,
			        5000);
		}
		else if(KEY_SEND_DEVICE_LOGS.equals(item.getTitle()))
		{
			LogService logService = controller.getLogService();
			// No dialog is shown when the log service is absent; the diagnostics and attachment
			// branches below behave the same way.
			if(logService != null)
			{
				logService.rotateLogs();
				DialogLauncher.showDialogWithTimeout(R.string.warning,
				        R.string.settingsSendDeviceLogsStarted,
				        R.string.ok,
				        5000);
			}
		}
		else if(KEY_SEND_DIAGNOSTICS.equals(item.getTitle()))
		{
			DiagnosticsService dService = controller.getDiagnosticsService();
			if(dService != null)
			{
				dService.getDiagnosticsState().start();
				dService.getCanbusData().refresh();
				DialogLauncher.showDialogWithTimeout(R.string.warning,
				        R.string.settingsSendDiagnosticsStarted,
				        R.string.ok,
				        5000);
			}
		}
		else if(KEY_SOFTWARE_UPDATE.equals(item.getTitle()))
		{
			SoftwareUpdater.triggerSilentInstall();
		}
		else if(KEY_REMOVE_NAVIGATION_PREFERENCE.equals(item.getTitle()))
		{
			SharedPreferences preferences = getActivity().getSharedPreferences(
			        "navigation_launcher",
			        Context.MODE_PRIVATE);
			if(preferences != null)
			{
				SharedPreferences.Editor edit = preferences.edit();
				edit.remove("navigationProvider");
				// commit() writes synchronously, so the removal is stored before the dialog
				// appears.
				edit.commit();
				DialogLauncher.showDialogWithTimeout(R.string.warning,
				        R.string.settingsNavigationPreferenceRemoved,
				        R.string.ok,
				        5000);
			}
		}
		else if(KEY_CLEAR_KNOWN_USERS_PREFERENCE.equals(item.getTitle()))
		{
			PersistenceStore persistentStore = controller.getAuthenticationService().getPersistentStore();
			persistentStore.delete("known_users");
			persistentStore.delete("last_known_user");
			DialogLauncher.showDialogWithTimeout(R.string.warning,
			        R.string.settingsKnownUsersPreferenceCleared,
			        R.string.ok,
			        5000);
		}
		else if(KEY_SHOW_UNCRADLED_NOTIFICATION.equals(item.getTitle()))
		{
			// On a remote client that is not connected, the disconnected service starts right
			// away; the dismissed flag is reset in every case.
			if(controller.isRemoteClient())
			{
				if(!(controller.getStateManager().isRemoteConnected()))
				{
					controller.startService(new Intent(controller, RemoteDeviceDisconnectedService.class));
				}
			}
			controller.setUncradledNotificationDismissed(false);
		}
		else if(KEY_RESTART_REMOTE_DEVICE.equals(item.getTitle()))
		{
			controller.getEventService().postEvent(18,
			        new RemoteEvent(46, new RequestRebootEvent()));
			DialogLauncher.showStringDialogWithTimeout(R.string.warning,
			        getActivity().getResources().getString(R.string.settingsRestartDevice) + " blackbox",
			        R.string.ok,
			        5000);
		}
		else if(KEY_RESTART_DEVICE.equals(item.getTitle()))
		{
			// Restarts this device directly, without a confirmation dialog.
			AndroidUtil.reboot();
		}
		else if(KEY_INSTALL_EXTERNAL_APPS.equals(item.getTitle()))
		{
			// The install runs only with installer or customer-admin login, and only when the app
			// has system privileges or the device reports a pending APN update; otherwise the tap
			// does nothing.
			if((hasPrimaryAccess() || hasSecondaryAccess()))
			{
				if(controller.hasSystemPrivileges() || (AndroidAdapterService.onGarminDevice() && GarminProviderManager.getInstance().isApnUpdatePending()))
				{
					BulkApkInstaller.installAll();
				}
			}
		}
		else if(KEY_INSTRUCTION.equals(item.getTitle()))
		{
			showPage(new InstructionFragment());
		}
		else if(KEY_INSTALL_INSTRUCTION.equals(item.getTitle()))
		{
			// The copy runs on a new thread named INSTRUCTION_INSTALL, not on the calling thread.
			runInstructionInstall();
		}
		else if(KEY_CANBUS_COMMANDS.equals(item.getTitle()))
		{
			showPage(new CanbusSettingsFragment());
		}
		else if(KEY_SOFTWARE_UPDATES.equals(item.getTitle()))
		{
			showPage(new SoftwareUpdateFragment());
		}
		else if(KEY_DELETE_KEPT_ATTACHMENTS.equals(item.getTitle()))
		{
			AttachmentService aService  = controller.getAttachmentService();
			if(aService != null)
			{
				aService.deleteAllKeptFiles();
				DialogLauncher.showDialogWithTimeout(R.string.warning,
				        R.string.settingsDeletedKeptAttachments,
				        R.string.ok,
				        5000);
			}
		}
	}
	
	/**
	 * Entries are appended in a fixed order, which is their order on screen. Example: with no
	 * login, no preferences set, no instruction folder, no update file, a device that is not a
	 * remote client, no pending APN update and no system privileges, the list holds six entries:
	 * provisioning, send logs, send diagnostics, remove navigation preference, clear known users
	 * and delete kept attachments.
	 */
	private List buildItems()
	{
		List menuItems =  new ArrayList();
		SharedPreferences prefs = controller.getSharedPreferences("adapter", Context.MODE_PRIVATE);
		Boolean systemSettingsVisible = Boolean.valueOf(prefs.getString("paramSystemSettingsVisible", "false"));
		// The system entry needs the visibility preference, parsed the same way as in
		// handleItemClick, or either login.
		if(systemSettingsVisible || hasPrimaryAccess() || hasSecondaryAccess())
		{
			menuItems.add(new SettingItem(this, KEY_SYSTEM, R.string.settingsSystem));
		}
		// Shown only when an instruction folder already exists at INSTRUCTION_PATH.
		if((new File(InstructionFragment.INSTRUCTION_PATH)).exists())
		{
			menuItems.add(new SettingItem(this, KEY_INSTRUCTION, R.string.settingsInstruction));
		}
		menuItems.add(new SettingItem(this, KEY_PROVISIONING, R.string.settingsProvisioning));
		menuItems.add(new SettingItem(this, KEY_SEND_DEVICE_LOGS, R.string.settingsSendDeviceLogs));
		menuItems.add(new SettingItem(this, KEY_SEND_DIAGNOSTICS, R.string.settingsSendDiagnostics));
		menuItems.add(new SettingItem(this, KEY_REMOVE_NAVIGATION_PREFERENCE, R.string.settingsRemoveNavigationPreference));
		menuItems.add(new SettingItem(this, KEY_CLEAR_KNOWN_USERS_PREFERENCE, R.string.settingsClearKnownUsersPreference));
		menuItems.add(new SettingItem(this, KEY_DELETE_KEPT_ATTACHMENTS, R.string.settingsDeleteKeptAttachments));
		// Offered only on a remote client that is currently disconnected and where
		// AndroidVersion.isSupported() holds.
		if(controller.isRemoteClient() && (!(controller.getStateManager().isRemoteConnected())) && AndroidVersion.isSupported())
		{
			menuItems.add(new SettingItem(this, KEY_SHOW_UNCRADLED_NOTIFICATION, R.string.settingsDisplayUncradledNotification));
		}
		if(hasPrimaryAccess() == true)
		{
			menuItems.add(new SettingItem(this, KEY_PARAMETERS, R.string.settingsParameters));
		}
		if(SoftwareUpdater.findUpdateFile() != null)
		{
			menuItems.add(new SettingItem(this, KEY_SOFTWARE_UPDATE, R.string.settingsSoftwareUpdate));
		}
		// The APN flag is set only when the device version check passes and an update is pending;
		// here it serves only the local restart entry at the end.
		boolean isApnUpdatePending = false;
		if(AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.5F))
		{
			if(GarminProviderManager.getInstance().isApnUpdatePending())
			{
				isApnUpdatePending = true;
			}
		}
		if((hasPrimaryAccess() == true) || (hasSecondaryAccess() == true))
		{
			menuItems.add(new SettingItem(this, KEY_INSTALL_INSTRUCTION, R.string.settingsInstallInstruction));
			menuItems.add(new SettingItem(this, KEY_INSTALL_EXTERNAL_APPS, R.string.installExternalApplications));
			
			menuItems.add(new SettingItem(this, KEY_CANBUS_COMMANDS, R.string.settingsCanbusCommands));
		}
		if(hasPrimaryAccess())
		{
			menuItems.add(new SettingItem(this, KEY_SOFTWARE_UPDATES, R.string.settingsSoftwareUpdates));
		}
		// Restarting the remote unit needs a login or this preference, and is offered only on a
		// local device whose remote connection is currently up.
		String allowRebootRemoteDeviceSettings = controller.getSharedPreferences("adapter", Context.MODE_PRIVATE).getString(
		        "paramAllowRebootRemoteDeviceSettingsAccess", "false");
		if((hasPrimaryAccess() || hasSecondaryAccess() || Boolean.valueOf(allowRebootRemoteDeviceSettings)))
		{
			if(!(controller.isRemoteDevice()) && controller.getStateManager().isRemoteConnected())
			{
				menuItems.add(new SettingItem(this, KEY_RESTART_REMOTE_DEVICE,
				        getActivity().getResources().getString(R.string.settingsRestartDevice) + " blackbox"));
			}
		}
		// Local restart is offered when an APN update is pending or the app has system privileges.
		if(isApnUpdatePending || controller.hasSystemPrivileges())
		{
			menuItems.add(new SettingItem(this, KEY_RESTART_DEVICE, R.string.settingsRestartDevice));
		}
		return  menuItems;
	}
	
	/**
	 * Swaps this fragment for the sub page in settings_container and records the change on the
	 * back stack, so Back removes the sub page and restores this list.
	 */
	private void showPage(BaseFragment newFragment)
	{
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.add(R.id.settings_container, newFragment, newFragment.getClass().getName());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * Primary access means installer login and secondary access means customer-admin login; both
	 * report false when no authentication service exists.
	 */
	private boolean hasPrimaryAccess()
	{
		if(controller.getAuthenticationService() == null) return false;
		return controller.getAuthenticationService().isInstallerLoggedIn();
	}
	
	private boolean hasSecondaryAccess()
	{
		if(controller.getAuthenticationService() == null) return false;
		return controller.getAuthenticationService().isCustomerAdminLoggedIn();
	}
	
	private void runInstructionInstall()
	{
		new Thread(new InstructionInstaller(this), "INSTRUCTION_INSTALL").start();
	}
	
	/**
	 * Deletes the children before the directory itself, because File.delete fails on a non-empty
	 * directory. The result of each delete is not checked, and the method returns true in every
	 * case.
	 */
	boolean deleteRecursively(File file)
	{
		
		// listFiles() returns null when the directory cannot be read; then only the delete of the
		// file itself is tried.
		if(file.isDirectory() && file.listFiles() != null)
		{
			File[] files = file.listFiles();
			for(File f: files)
			{
				deleteRecursively(f);
			}
		}
		file.delete();
		return true;
	}
	
	/**
	 * Mirrors src into dst: directories are created with mkdirs and walked, and files are copied
	 * with FileUtil.copyFile. False comes back only when the copy of a plain file fails; for a
	 * directory the call returns true whatever happens to its children.
	 */
	final boolean copyRecursively(File src, File dst)
	{
		if(src.isDirectory())
		{
			if(!dst.exists())
			{
				dst.mkdirs();
			}
			
			// The names from list() are joined to both src and dst, so each child keeps its name
			// in the copy.
			String[] children = src.list();
			File[] f = src.listFiles();
			for(int x = 0; x < f.length; x++)
			{
				copyRecursively(new File(src, children[x]),
				        new File(dst, children[x]));
			}
		}
		else
		{
			try
			{
				FileUtil.copyFile(src, dst);
			}
			catch(IOException e)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int getTitleResId()
	{
		return R.string.configurationServiceName;
	}

	@Override
	public int getSubtitleResId()
	{
		return R.string.settingsSubTitleGeneral;
	}
}
