/*
 * Builds the home-screen widget shown on Garmin navigation devices: a strip of up to three service
 * status tiles plus one or two rows of shortcut icons, both taken from the FWController singleton.
 * onUpdate walks the controller's displayable services and asks the matching update*View method to
 * fill a tile, keeping only tiles whose method returns true. It then adds shortcuts from the
 * controller's widget services. Every tile and shortcut gets a broadcast PendingIntent to
 * FWLauncher carrying the service key, with its request code looked up in serviceRequestCodes.
 * Refreshes come from an AlarmManager alarm that sends ACTION_UPDATE back to this provider every
 * three seconds; the alarm is armed in onEnabled and cancelled in onDisabled.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvolio.service.FWController;
import com.zenvolio.service.FWLauncher;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.drivingstyleui.DrivingStyleSummaries;
import com.zenvolio.service.drivingstyleui.DrivingStyleUiService;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.model.temperature.TemperatureData;
import com.zenvolio.service.model.tpms.TpmsData;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.temperatureui.TemperatureUiService;
import com.zenvolio.service.tpms.TpmsService;
import com.zenvolio.service.tyresafety.TyreSafetyData;
import com.zenvolio.service.tyresafety.TyreSafetyService;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GarminNavigationWidgetProvider extends AppWidgetProvider
{
	/**
	 * Keys the tile loop accepts; a displayable service whose key is not listed here never gets a
	 * tile, even if it has a request code.
	 */
	private static List displayableServiceNames = new ArrayList();
	/**
	 * Fixed request code per service key. PendingIntent.getBroadcast treats intents that differ
	 * only in extras as the same, so distinct codes keep each tile's and shortcut's click intent
	 * separate. Lookups unbox the result, so every key that can reach a tile or shortcut needs an
	 * entry.
	 */
	private static Map serviceRequestCodes;
	private FWController controller = FWController.getInstance();

	public static final String ACTION_UPDATE = "com.zenvolio.service.navigation.views.GarminNavigationWidgetProvider.action.UPDATE";

	/**
	 * Spacing of the update alarm: the delay before each exact alarm, or the repeat interval of
	 * the inexact one.
	 */
	private static final Long UPDATE_INTERVAL_MILLIS = 3000L;

	static
	{
		displayableServiceNames.add("activitymanager");
		displayableServiceNames.add("messaging");
		displayableServiceNames.add("taskmanager");
		displayableServiceNames.add("drivingstyle");
		displayableServiceNames.add("temperature");
		displayableServiceNames.add("tpms");
		displayableServiceNames.add("tyresafety");

		serviceRequestCodes = new HashMap();
		serviceRequestCodes.put("activitymanager", 0);
		serviceRequestCodes.put("messaging", 1);
		serviceRequestCodes.put("taskmanager", 2);
		serviceRequestCodes.put("drivingstyle", 3);
		serviceRequestCodes.put("logout", 4);
		serviceRequestCodes.put("settings", 5);
		serviceRequestCodes.put("thirdparty", 6);
		serviceRequestCodes.put("drivingstylecoach", 7);
		serviceRequestCodes.put("drivingstyleevent", 8);
		serviceRequestCodes.put("temperature", 9);
		serviceRequestCodes.put("tpms", 10);
		serviceRequestCodes.put("tyresafety", 11);
		serviceRequestCodes.put("diagnostics", 12);
		serviceRequestCodes.put("camera", 13);
		serviceRequestCodes.put("attachments", 14);
		serviceRequestCodes.put("multicamera", 15);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Skips the whole refresh until the clock is synchronised and the controller has started,
		// leaving each widget with its previous content.
		if (Clock.isSynchronised() && FWController.getInstance().isStarted())
		{
			RemoteViews views;
			Intent intent;
			boolean nightMode = controller.isNightMode();

			// For each widget that needs an update, get the text that we should display:
			//   - Create a RemoteViews object for it
			// Iterate over the widgets and add views containing the appropriate data
			for (int appWidgetId : appWidgetIds)
			{
				// A fresh RemoteViews per widget id, so each update replaces the whole layout
				// rather than adding to it; the removeAllViews calls empty the containers before
				// tiles and shortcuts are added.
				views = new RemoteViews(context.getPackageName(), R.layout.garmin_navigation_widget);
				views.removeAllViews(R.id.widget_container);

				// Which shortcut containers are cleared follows the controller's layout flag,
				// while where shortcuts are added below follows the device check stored in
				// twoRowShortcuts.
				if (controller.isTwoRowLayout())
				{
					views.removeAllViews(R.id.shortcut_container_row1);
					views.removeAllViews(R.id.shortcut_container_row2);
				}
				else
				{
					views.removeAllViews(R.id.shortcut_container);
				}

				List serviceItems = controller.getDisplayableServices();

				if (serviceItems != null)
				{
					// Build the service items.
					int serviceItemsCount = 0;
					for (Iterator iterator = serviceItems.iterator(); iterator.hasNext();)
					{
						ServiceItem item = (ServiceItem)iterator.next();

						// Caps the tiles at three. The count only grows when a view method returns
						// true, so a service with nothing to show, such as messaging with no
						// unread messages, gives its slot to the next one in the list.
						if (serviceItemsCount < 3)
						{
							if (displayableServiceNames.contains(item.getKey()))
							{
								boolean add = false;

								// Service container.
								RemoteViews serviceContainer = new RemoteViews(context.getPackageName(), R.layout.garmin_navigation_widget_service_container);

								// Activity Manager View
								if ("activitymanager".equals(item.getKey()))
								{
									add = updateActivityView(serviceContainer);
								}

								// Messaging View
								else if ("messaging".equals(item.getKey()))
								{
									add = updateMessagingView(serviceContainer);
								}

								// Task Manager View
								else if ("taskmanager".equals(item.getKey()))
								{
									add = updateTaskManagerView(serviceContainer);
								}

								// Driving Style View
								else if ("drivingstyle".equals(item.getKey()))
								{
									add = updateDrivingStyleView(serviceContainer);
								}

								// Temperature View
								else if ("temperature".equals(item.getKey()))
								{
									add = updateTemperatureView(serviceContainer);
								}

								// Tpms View
								else if ("tpms".equals(item.getKey()))
								{
									add = updateTpmsView(serviceContainer);
								}

								// Tyre Safety View
								else if ("tyresafety".equals(item.getKey()))
								{
									add = updateTyreSafetyView(serviceContainer);
								}

								if (add)
								{
									// The first tile actually added, not the first item in the
									// list, has its separator hidden, so the strip never starts
									// with a divider.
									if (serviceItemsCount == 0)
									{
										// Hide seperator
										serviceContainer.setViewVisibility(R.id.widgetSeparator, View.INVISIBLE);
									}

									// Setup the click event of this service container:
									//  - Fill the pending intent for launching the FWLauncher.
									// for the correct requestCode.
									intent = new Intent(controller, FWLauncher.class);
									intent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
									intent.putExtra("displayableService", item.getKey());
									// Example: a messaging tile uses request code 1 and carries
									// the extra displayableService=messaging; the flags argument
									// is 0.
									PendingIntent pendingClickIntent = PendingIntent.getBroadcast(controller, (Integer)serviceRequestCodes.get(item.getKey()), intent, 0);
									serviceContainer.setOnClickPendingIntent(R.id.service_container, pendingClickIntent);

									// Day mode keeps the layout's text colours; only night mode
									// overrides label and value to white.
									if (nightMode)
									{
										serviceContainer.setTextColor(R.id.widgetLabel, Color.WHITE);
										serviceContainer.setTextColor(R.id.widgetValue, Color.WHITE);
									}

									// Add the service container to the widget.
									views.addView(R.id.widget_container, serviceContainer);
									++serviceItemsCount;
								}
							}
						}
					}
				}

				// And now for the shortcuts.
				List shortcutItems = controller.getWidgetServices();
				if (shortcutItems != null)
				{
					// Build the shortcut items.
					int numShortcuts = 4;
					int shortcutItemsCount = 0;

					// Four shortcuts fit in a single row, or six split over two rows on a Fleet
					// 7x0 device.
					boolean twoRowShortcuts = AndroidAdapterService.onGarminFleet7x0Device();

					if (twoRowShortcuts)
					{
						numShortcuts = 6;
					}

					// Counts every shortcut except navigation, ignoring the cap, so the row split
					// below knows the total before any shortcut is placed.
					int enabledShortcutItemsCount = 0;
					for (Iterator iterator = shortcutItems.iterator(); iterator.hasNext();)
					{
						ServiceItem item = (ServiceItem)iterator.next();
						if (!"navigation".equals(item.getKey()))
						{
							++enabledShortcutItemsCount;
						}
					}

					for (Iterator iterator = shortcutItems.iterator(); iterator.hasNext();)
					{
						ServiceItem item = (ServiceItem)iterator.next();

						// Navigation is never shown as a shortcut and does not use up a slot.
						if (shortcutItemsCount < numShortcuts && !"navigation".equals(item.getKey()))
						{
							// Shortcut container which will hold 1 shortcut.
							RemoteViews shortcutContainer = new RemoteViews(context.getPackageName(), R.layout.garmin_navigation_widget_shortcut);

							// As with the tiles, the first shortcut placed loses its separator,
							// here with GONE so the separator takes no space.
							if (shortcutItemsCount == 0)
							{
								shortcutContainer.setViewVisibility(R.id.widgetSeparator, View.GONE);
							}

							// Setup the icon of the shortcut.
							shortcutContainer.setImageViewResource(R.id.shortcut, context.getResources().getIdentifier(item.getIconOn() + "_normal", "drawable", context.getPackageName()));

							// The night background is applied in night mode.
							if (nightMode)
							{
								shortcutContainer.setInt(R.id.shortcut, "setBackgroundResource", R.color.widget_shortcut_background_night);
							}

							// Setup the click event of this shortcut:
							//  - Fill the pending intent for launching the FWLauncher.
							// for the correct requestCode.
							intent = new Intent(controller, FWLauncher.class);
							intent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
							intent.putExtra("displayableService", item.getKey());
							PendingIntent pendingClickIntent = PendingIntent.getBroadcast(controller, (Integer)serviceRequestCodes.get(item.getKey()), intent, 0);
							shortcutContainer.setOnClickPendingIntent(R.id.shortcut, pendingClickIntent);

							// Shortcuts 0 and 1 always go to row 1, and shortcut 2 also goes there
							// unless exactly four are enabled. Traced: 4 enabled gives 2 + 2, 5
							// gives 3 + 2, 6 or more gives 3 + 3 because of the cap, and 3 puts
							// all of them in row 1.
							if (twoRowShortcuts)
							{
								// Add the shortcut to the first or second row.
								if (shortcutItemsCount < 2 || (shortcutItemsCount == 2 && enabledShortcutItemsCount != 4))
								{
									views.addView(R.id.shortcut_container_row1, shortcutContainer);
								}
								else
								{
									views.addView(R.id.shortcut_container_row2, shortcutContainer);
								}
							}
							else
							{
								views.addView(R.id.shortcut_container, shortcutContainer);
							}

							++shortcutItemsCount;
						}
					}
				}
				// Pushes the complete views for this id, replacing whatever the widget showed
				// before.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}

	/**
	 * Shows the current activity's label and how long it has run in hours and minutes, measured
	 * from the activity manager's start time. Returns false, so no tile is added, when there is no
	 * activity manager or no current activity.
	 */
	private boolean updateActivityView(RemoteViews serviceContainer)
	{
		serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.activity));

		ActivityManager2 activityManager = controller.getActivityManager();
		if (activityManager == null)
		{
			return false;
		}
		Activity activity = activityManager.getCurrentActivity();
		if (activity == null)
		{
			return false;
		}

		// Display the activity duration.
		long activityDuration = (Clock.currentTimeMillis() - activityManager.getActivityStartTime()) / 1000;
		// Elapsed time is in whole seconds. Example: 5 460 000 ms gives 5460 s, which is 1 hour
		// and (5460 % 3600) / 60 = 31 minutes, shown as 01:31; hours above 99 show three or more
		// digits.
		long activityDurationHours = activityDuration / 3600;
		long activityDurationMins = (activityDuration % 3600) / 60;

		String durationString = (activityDurationHours < 10 ? "0" + activityDurationHours : Long.toString(activityDurationHours)) + ":"
				+ (activityDurationMins < 10 ? "0" + activityDurationMins : Long.toString(activityDurationMins));

		serviceContainer.setTextViewText(R.id.widgetValue, durationString);
		// Replaces the generic label set at the top of the method with the activity's own label.
		serviceContainer.setTextViewText(R.id.widgetLabel, activity.getActivityLabel());

		return true;
	}

	/**
	 * Shows the unread message count. A count of zero returns false, so messaging takes no tile
	 * slot when nothing is unread.
	 */
	private boolean updateMessagingView(RemoteViews serviceContainer)
	{
		serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.messagingUnreadMessages));
		MessagingService messagingService = controller.getMessagingService();
		if (messagingService == null)
		{
			return false;
		}
		int unreadMessageCount = messagingService.countUnreadMessages();
		if (unreadMessageCount > 0)
		{
			serviceContainer.setTextViewText(R.id.widgetValue,  Integer.toString(unreadMessageCount));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Shows the entity found by findEntityByState with first argument 2, then 1, then 0, first non-null
	 * winning. Without one, it shows the count of unviewed Trip or Location entities of the top
	 * type. Returns false when neither exists.
	 */
	private boolean updateTaskManagerView(RemoteViews serviceContainer)
	{
		TaskManagerComponents taskManagerService = controller.getTaskManager();
		if (taskManagerService == null)
		{
			return false;
		}
		// The lookups below all use state 3 and stop at the first hit, trying tasks, then
		// locations, then trips; the name of the entity found becomes the tile value.
		EntityStateManager entityStateManager = taskManagerService.getStateManager();

		// See if there's something to update to
		Entity entity = entityStateManager.findEntityByState(Entity.TYPE_TASK, 3);
		if (entity == null)
		{
			entity = entityStateManager.findEntityByState(Entity.TYPE_LOCATION, 3);
		}
		if (entity == null)
		{
			entity = entityStateManager.findEntityByState(Entity.TYPE_TRIP, 3);
		}

		if (entity != null)
		{
			serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.taskmanagerServiceName));
			serviceContainer.setTextViewText(R.id.widgetValue, entity.getName());
			return true;
		}
		else
		{
			// See if there are new trips or locations
			DataManagerContract dataManager = taskManagerService.getDataManager();
			// Fallback: counts entities of the data manager's top type that are Trip or Location
			// instances and not yet viewed; other entity classes in the list are ignored.
			List entities = dataManager.getEntitiesOfType(dataManager.getTopEntityType());
			int viewableEntitiesCount = 0;
			if (entities != null)
			{
				for (Iterator iterator = entities.iterator(); iterator.hasNext();)
				{
					entity = (Entity)iterator.next();
					if (entity instanceof Trip || entity instanceof Location)
					{
						if (!entity.isViewed())
						{
							++viewableEntitiesCount;
						}
					}
				}
			}

			// With no unviewed entities either, the method falls through to return false. Example:
			// three unviewed trips with trips as the top type show the trip list header and 3.
			if (viewableEntitiesCount > 0)
			{
				// 0: trips are the top entity type
				if (dataManager.getTopEntityType() == Entity.TYPE_TRIP)
				{
					serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.tripListHeader));
				}
				else
				{
					serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.locationListHeader));
				}
				serviceContainer.setTextViewText(R.id.widgetValue, Integer.toString(viewableEntitiesCount));
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the total score of the BEGIN_TRIP summary after copying it into a new
	 * DrivingStyleSummaries named TRIP. Returns false when the service or that summary is missing.
	 */
	private boolean updateDrivingStyleView(RemoteViews serviceContainer)
	{
		serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.drivingStyleServiceName));
		DrivingStyleUiService drivingStyle = controller.getDrivingStyleUiService();
		if (drivingStyle == null)
		{
			return false;
		}
		Map summaries = drivingStyle.getSummaries();
		if (summaries == null || summaries.get("BEGIN_TRIP") == null)
		{
			return false;
		}

		DrivingStyleSummary summary = (DrivingStyleSummary)summaries.get("BEGIN_TRIP");
		DrivingStyleSummaries tripSummary = new DrivingStyleSummaries("TRIP");
		tripSummary.update(summary);
		// Float.toString prints the raw float, for example 87.5, with no rounding or unit.
		serviceContainer.setTextViewText(R.id.widgetValue, Float.toString(tripSummary.getTotalScore()));
		return true;
	}

	/**
	 * Shows one reading per sensor joined by " | ", with -- for an invalid reading; a null or
	 * empty list returns false. Example: a valid reading of 4 and an invalid one give 4 | --.
	 */
	private boolean updateTemperatureView(RemoteViews serviceContainer)
	{
		serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.temperatureServiceName));
		TemperatureUiService temperatureService = controller.getTemperatureUiService();
		if (temperatureService == null)
		{
			return false;
		}
		List temperatures = temperatureService.getTemperatures();
		if (temperatures == null || temperatures.isEmpty())
		{
			return false;
		}
		StringBuilder builder = new StringBuilder();
		for (Iterator iterator = temperatures.iterator(); iterator.hasNext();)
		{
			// The separator goes before every entry except the first, detected by whether anything
			// has been written yet.
			if (builder.length() > 0)
			{
				builder.append(" | ");
			}
			TemperatureData temperatureData = (TemperatureData)iterator.next();
			if (temperatureData.isValid())
			{
				builder.append(temperatureData.getTemperature());
			}
			else
			{
				builder.append("--");
			}
		}
		serviceContainer.setTextViewText(R.id.widgetValue, builder.toString());
		return true;
	}

	/**
	 * Adds a tile only when at least one TPMS entry reports an alarm state; the tile then shows
	 * the TPMS name and the warning text in lower case. No alarm, no data or no service returns
	 * false.
	 */
	private boolean updateTpmsView(RemoteViews serviceContainer)
	{
		TpmsService tpmsService = controller.getTpmsService();
		if (tpmsService == null)
		{
			return false;
		}
		TpmsData[] data = tpmsService.getTpmsData();
		if (data == null || data.length == 0)
		{
			return false;
		}
		for (int i = 0; i < data.length; i++)
		{
			if (data[i].hasAlarmState())
			{
				serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.tpmsServiceName));
				serviceContainer.setTextViewText(R.id.widgetValue, controller.getText(R.string.warning).toString().toLowerCase());
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the same TPMS warning tile as updateTpmsView, driven by the tyre safety packet
	 * instead; a missing or invalid packet returns false.
	 */
	private boolean updateTyreSafetyView(RemoteViews serviceContainer)
	{
		TyreSafetyService tyreSafetyService = controller.getTyreSafetyService();
		if (tyreSafetyService == null)
		{
			return false;
		}
		TyreSafetyData data = tyreSafetyService.getCurrentData();
		if (data == null || !data.isValidPacket())
		{
			return false;
		}
		// There is no warning only when the pressure level is 0 and either no sensor is present or
		// the secondary level is also 0. Example: pressure 0, sensor present and secondary level 2
		// still shows the warning.
		if (data.getPressureLevel() == 0 && (!data.isSensorPresent() || data.getSecondaryLevel() == 0))
		{
			return false;
		}
		serviceContainer.setTextViewText(R.id.widgetLabel, controller.getText(R.string.tpmsServiceName));
		serviceContainer.setTextViewText(R.id.widgetValue, controller.getText(R.string.warning).toString().toLowerCase());
		return true;
	}

	/**
	 * Arms the update alarm when the first widget of this provider is placed; onDisabled cancels
	 * it when the last one is removed.
	 */
	@Override
	public void onEnabled(Context context)
	{
		scheduleUpdates();
	}

	@Override
	public void onDisabled(Context context)
	{
		cancelUpdates();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// On its own refresh alarm, the provider redraws every widget now and, on exact-alarm
		// devices, arms the next one-shot alarm, which keeps the three-second cycle going. Every
		// other broadcast goes to AppWidgetProvider, which dispatches it to onUpdate, onEnabled,
		// onDisabled and the other callbacks.
		if (ACTION_UPDATE.equals(intent.getAction()))
		{
			refreshWidgets();

			if (isExactAlarmSupported())
			{
				scheduleUpdates();
			}
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	/**
	 * Both paths cancel the pending alarm first, so repeated calls leave a single alarm rather
	 * than stacking them.
	 */
	public static void scheduleUpdates()
	{
		if (isExactAlarmSupported())
		{
			scheduleExactUpdates();
		}
		else
		{
			scheduleInexactUpdates();
		}
	}

	private static boolean isExactAlarmSupported()
	{
		// AlarmManager.setExact exists from API level 19; older releases use the repeating inexact
		// alarm instead.
		return AndroidVersion.isAtLeast(19);
	}

	private static void scheduleInexactUpdates()
	{
		AlarmManager alarmManager = (AlarmManager)FWController.getInstance().getSystemService(Context.ALARM_SERVICE);
		PendingIntent updateIntent = createUpdatePendingIntent();
		alarmManager.cancel(updateIntent);
		// Starts now and repeats roughly every three seconds; the system may batch inexact alarms,
		// so the real spacing can be longer.
		alarmManager.setInexactRepeating(AlarmManager.RTC, Clock.currentTimeMillis(), UPDATE_INTERVAL_MILLIS, updateIntent);
	}

	private static void scheduleExactUpdates()
	{
		if (!isExactAlarmSupported())
		{
			return;
		}

		AlarmManager alarmManager = (AlarmManager)FWController.getInstance().getSystemService(Context.ALARM_SERVICE);
		PendingIntent updateIntent = createUpdatePendingIntent();
		alarmManager.cancel(updateIntent);
		// One-shot alarm three seconds past Clock's current time, re-armed by onReceive after each
		// refresh. Both alarm paths use RTC, which does not wake the device.
		alarmManager.setExact(AlarmManager.RTC, Clock.currentTimeMillis() + UPDATE_INTERVAL_MILLIS.longValue(), updateIntent);
	}

	private static void cancelUpdates()
	{
		AlarmManager alarmManager = (AlarmManager)FWController.getInstance().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createUpdatePendingIntent());
	}

	/**
	 * Request code 0, this provider as target and ACTION_UPDATE as action: every call builds a
	 * matching intent, which is what lets cancel remove an alarm set by an earlier call.
	 */
	private static PendingIntent createUpdatePendingIntent()
	{
		Intent serviceIntent = new Intent(FWController.getInstance(), GarminNavigationWidgetProvider.class);
		serviceIntent.setAction(ACTION_UPDATE);
		return PendingIntent.getBroadcast(FWController.getInstance(), 0, serviceIntent, 0);
	}

	private void refreshWidgets()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(controller);
		// Collects the ids of all widgets bound to this provider class and runs the normal
		// onUpdate with the controller as context, the same path the system uses.
		int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(controller.getPackageName(), getClass().getName()));
		onUpdate(controller, appWidgetManager, appWidgetIds);
	}
}
