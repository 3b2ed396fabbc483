/*
 * Hides the map custom button 2 through the fleet NavigationProvider, waits ten seconds, then
 * shows it again, all within a single run call.
 */
package com.zenvolio.service.navigation.views.garmin;

import com.garmin.android.fleet.api.NavigationProvider;

/**
 * Hides the navigation custom button <i>BUTTON_MAP_CUSTOM_2</i> for ten
 * seconds and then shows it again.
 */
class CustomButtonHider implements Runnable
{
    final ToggleGarminNavigationWidgetActivity activity;
    final NavigationProvider provider;

    CustomButtonHider(ToggleGarminNavigationWidgetActivity activity,
                      NavigationProvider provider)
    {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void run() {
        try {
            provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, false);
            // Blocks whichever thread calls run for 10 × 1000 = 10 000 ms between the hide and
            // show calls.
            Thread.sleep(10 * 1000);
            provider.setCustomButtonVisible(NavigationProvider.CustomButton.BUTTON_MAP_CUSTOM_2, true);
        } catch (Exception e) {
            // Any exception, including an interrupt during the sleep, skips the show call, so the
            // button stays hidden.
            e.printStackTrace();
        }
    }
}
