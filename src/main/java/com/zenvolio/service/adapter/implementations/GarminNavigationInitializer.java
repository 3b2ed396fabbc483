/*
 * Runs once a Garmin NavigationProvider connection is available, configuring the device in a fixed
 * sequence: unit id, mute button, navigation widget, then traffic. Each step checks the Garmin
 * firmware version, and most catch and log their own exceptions so that later steps still run. All
 * settings come from the private "adapter" preferences and are pushed to the provider through
 * remote calls. Traffic settings are fetched asynchronously through an ordered broadcast answered
 * in TrafficConfigReceiver. The run finishes by marking the owner's adapter bound and the owner
 * initialized.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.RemoteException;

import com.garmin.android.fleet.api.MapToolIdentifier;
import com.garmin.android.fleet.api.MapToolSetting;
import com.garmin.android.fleet.api.NavigationProvider;
import com.zenvolio.service.R;
import com.zenvolio.service.navigation.views.garmin.GarminNavigationWidgetProvider;
import com.zenvolio.service.navigation.views.garmin.MuteGarminNavigationActivity;
import com.zenvolio.service.navigation.views.garmin.ToggleGarminNavigationWidgetActivity;
import com.zenvolio.service.util.android.AndroidUtil;

/**
 * Initializes the Garmin navigation provider: stores the Garmin unit id, configures the custom map buttons,
 * the navigation widget and the traffic configuration.
 */
class GarminNavigationInitializer implements Runnable {
    /**
     * Gives access to the adapter (preferences context, resources, status, bound flag) and is read
     * back by TrafficConfigReceiver through this object.
     */
    final NavigationConnectionListener owner;
    final NavigationProvider provider;

    GarminNavigationInitializer(NavigationConnectionListener owner, NavigationProvider remote) {
        this.owner = owner;
        this.provider = remote;
    }

    @Override
    public void run() {
        GarminProviderManager.log.info("Garmin NavigationProvider initialization");

        // Store the Garmin unit id and restart the app
        if (!owner.adapter.hasGarminUnitId()) {
            SharedPreferences preferences = owner.adapter.controller.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE);
            String unitId = preferences.getString("garminUnitId", null);
            SharedPreferences.Editor editor = preferences.edit();

            try {
                // The value read from preferences just above is replaced by the one the device
                // reports, so the stored id never decides what is saved.
                unitId = provider.getSystemProperty("garmin.unit.id");

                GarminProviderManager.log.debug("garmin unit ID = " + unitId);
                // A null id or the literal "0" counts as unreadable; both outcomes end in a
                // restart, with a different argument for each.
                if (unitId != null && !"0".equals(unitId)) {
                    editor.putString("garminUnitId", unitId);
                    // commit() writes synchronously, so the id is on disk before the restart that
                    // follows.
                    editor.commit();

                    GarminProviderManager.log.debug("Restarting app after having stored garmin unit ID => " + unitId);
                    AndroidUtil.restartApplication(6);
                } else {
                    GarminProviderManager.log.debug("Failed to read garmin unit ID properly, restarting");
                    AndroidUtil.restartApplication(8);
                }
            } catch (RemoteException e) {
                // A remote failure only logs, with no restart and nothing stored, and setup
                // continues with the mute button.
                GarminProviderManager.log.error(e.getMessage(), e);
            }
        }

        // Mute button
        if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.8f)) {
            try {
                SharedPreferences settings = owner.adapter.controller.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE);
                // The setting is stored as a string and defaults to "true" when absent; any value
                // other than a case-insensitive "true" disables the button.
                boolean unmuteEnabled = Boolean.valueOf(settings.getString("paramGarminNavigationMute", Boolean.TRUE.toString()));

                if (unmuteEnabled) {
                    // Guidance voice counts as muted when the volume of its audio stream is 0
                    boolean isMuted = ((AudioManager) owner.adapter.controller.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(9) <= 0;

                    // Firmware 4.9 and later accepts custom bitmaps, so the icon itself shows the
                    // mute state; older firmware gets a predefined icon whose severity signals
                    // muting instead.
                    if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(4.9f)) {
                        Bitmap normalButtonIcon;
                        Bitmap pressedButtonIcon;
                        Bitmap highligthedButtonIcon;
                        if (isMuted) {
                            normalButtonIcon = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.guidance_voice_off);
                            pressedButtonIcon = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.guidance_voice_off_night);
                            // The pressed state uses the night variant and the highlighted state
                            // reuses the normal icon.
                            highligthedButtonIcon = normalButtonIcon;
                        } else {
                            normalButtonIcon = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.guidance_voice_on);
                            pressedButtonIcon = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.guidance_voice_on_night);
                            highligthedButtonIcon = normalButtonIcon;
                        }

                        provider.setCustomButton(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_1,
                                normalButtonIcon,
                                pressedButtonIcon,
                                highligthedButtonIcon,
                                MuteGarminNavigationActivity.CATEGORY_MUTE);
                        provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_1, true);
                    } else {
                        provider.setCustomButton(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_1,
                                NavigationProvider.PredefinedIcon.ICON_NO_SIGNAL,
                                isMuted ? NavigationProvider.ButtonSeverity.SEVERITY_HIGH : NavigationProvider.ButtonSeverity.SEVERITY_NORMAL,
                                MuteGarminNavigationActivity.CATEGORY_MUTE);
                        provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_1, true);
                    }
                } else {
                    // With the setting off, the button is hidden rather than left with a stale
                    // configuration.
                    provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_1, false);
                }
            } catch (UnsupportedOperationException e) {
                GarminProviderManager.log.error(e.getMessage(), e);
            } catch (RemoteException e) {
                GarminProviderManager.log.error(e.getMessage(), e);
            }
        }

        // Navigation widget
        final SharedPreferences preferences = owner.adapter.controller.getApplicationContext().getSharedPreferences("adapter", Context.MODE_PRIVATE);
        // Same string-to-boolean parsing as the mute setting, but this one defaults to disabled.
        boolean navigationWidgetEnabled = Boolean.valueOf(preferences.getString("paramGarminNavigationWidget", Boolean.FALSE.toString()));

        if (navigationWidgetEnabled) {
            // Below firmware 5.2 an enabled widget is silently skipped and no widget updates are
            // scheduled.
            if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(5.2f)) {
                final boolean alwaysVisible = Boolean.valueOf(preferences.getString("paramGarminNavigationWidgetAlwaysVisible", Boolean.FALSE.toString()));

                GarminProviderManager.log.debug("Configuring Garmin navigation widget, always visible = " + alwaysVisible);

                String navigationWidgetClassName = GarminNavigationWidgetProvider.class.getName();
                // The always-visible setting uses 17 instead of 16. Because this value is compared
                // with the options already registered, toggling that setting forces the widget to
                // be re-registered.
                int mapToolWidgetHostOptions = 16;
                if (alwaysVisible) {
                    mapToolWidgetHostOptions = 17;
                }

                try {
                    if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(4.4f)) {
                        // Fleet 7x0 firmware 4.4+ identifies map tools by id; the id is kept in
                        // adapter.status, and 0 means no widget is registered for this class.
                        owner.adapter.status = provider.getMapToolId(navigationWidgetClassName);

                        // The widget is recreated when none exists or its options differ. For
                        // example, one registered with 16 while alwaysVisible is now set (17) gets
                        // cleared and registered again.
                        if (owner.adapter.status == 0
                                || (owner.adapter.status != 0
                                && provider.getMapToolWidgetOptions(owner.adapter.status) != mapToolWidgetHostOptions)) {

                            if (owner.adapter.status != 0) {
                                // The old registration is removed first so the class is not
                                // registered twice.
                                provider.clearMapToolWidget(owner.adapter.status);
                            }

                            GarminProviderManager.log.debug("Recreating Garmin navigation widget");

                            Bitmap buttonIconBitmap = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.navigation_widget_icon);

                            MapToolSetting mapToolSetting = new MapToolSetting(buttonIconBitmap, buttonIconBitmap, buttonIconBitmap,
                                    buttonIconBitmap, buttonIconBitmap, owner.adapter.controller.getResources().getString(R.string.navigationWidgetName),
                                    owner.adapter.controller.getResources().getString(R.string.navigationWidgetDescription));

                            // The new id replaces the one in adapter.status so later calls address
                            // the current widget.
                            owner.adapter.status = provider.setMapToolWidget(navigationWidgetClassName, mapToolWidgetHostOptions, mapToolSetting);

                            provider.showMapTool(owner.adapter.status);
                        }

                        // On this path the widget is shown as a map tool directly, so the toggle
                        // button is hidden.
                        provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, false);
                    } else {
                        // Older firmware has a single widget host: it is cleared when its options
                        // differ, then set when it does not already hold this class.
                        if (provider.getMapToolWidgetOptions() != mapToolWidgetHostOptions) {
                            provider.clearMapToolWidget();
                        }

                        if (!navigationWidgetClassName.equals(provider.getMapToolWidget())) {
                            provider.setMapToolWidget(navigationWidgetClassName, mapToolWidgetHostOptions);
                        }

                        if (alwaysVisible) {
                            provider.showMapTool(MapToolIdentifier.MAP_TOOL_WIDGET_HOST);
                            provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, false);
                        } else {
                            // When the widget is not always visible, the second custom button
                            // toggles it through the toggle activity's category.
                            Bitmap buttonIconBitmap = BitmapFactory.decodeResource(owner.adapter.controller.getResources(), R.drawable.garmin_widget_rietveld);
                            provider.setCustomButton(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, buttonIconBitmap, buttonIconBitmap, buttonIconBitmap, ToggleGarminNavigationWidgetActivity.CATEGORY_TOGGLE);
                            provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, true);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    GarminProviderManager.log.error(e.getMessage(), e);
                } catch (Exception e) {
                    // Any failure is logged and widget updates are still scheduled below.
                    GarminProviderManager.log.error(e.getMessage(), e);
                }

                GarminNavigationWidgetProvider.scheduleUpdates();
            }
        } else {
            if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(5.2f)) {
                try {
                    // With the widget disabled, both the toggle button and any registered widgets
                    // are removed, using clear-all on Fleet 7x0 firmware 4.4+.
                    provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, false);

                    if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(4.4f)) {
                        provider.clearAllMapToolWidgets();
                    } else {
                        provider.clearMapToolWidget();
                    }
                } catch (Exception e) {
                    GarminProviderManager.log.error(e.getMessage(), e);
                }
            }
        }

        // Traffic
        if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(5.8f)) {
            Intent intent = new Intent("com.garmin.android.fleet.intent.action.GET_TRAFFIC_CONFIGURATION");
            // The receiver is the ordered broadcast's final result receiver; the initial result
            // code -1 stays unchanged unless a receiver answers, which lets TrafficConfigReceiver
            // tell an answer apart from silence.
            owner.adapter.controller.sendOrderedBroadcast(intent, null, new TrafficConfigReceiver(this), null, -1, null, null);
        }

        // Set even after logged failures or a requested restart, and before the asynchronous
        // traffic reply arrives.
        owner.adapter.bound = true;
        owner.initialized = true;
    }
}
