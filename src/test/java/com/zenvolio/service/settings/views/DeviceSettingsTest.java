package com.zenvolio.service.settings.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's own settings, asked for while a driver is logged in, open at the app's restricted
 * system page: the lock (adapter.paramAllowDeviceSettingsAccess, off by default) stays in force.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverGetsRestrictedPage() throws Exception {
        Driver.login(AppStart.launch(30000));
        Application app = ApplicationProvider.getApplicationContext();
        Intent settings = new Intent(Settings.ACTION_SETTINGS);
        String handler = null;
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(settings, 0)) {
            if (app.getPackageName().equals(r.activityInfo.packageName)) handler = r.activityInfo.name;
        }
        assertEquals(SettingsActivity.class.getName(), handler);
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceFragmentLauncher.class.getName(), shown.getComponent().getClassName());
        assertEquals(SystemSettingsFragment.class.getName(), shown.getStringExtra("fragmentClass"));
    }
}
