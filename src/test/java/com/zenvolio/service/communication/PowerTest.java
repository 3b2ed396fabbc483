package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.PowerManager;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device power save (powermanagement.paramDevicePowerSave): with the ignition off long enough and
 * no driver, the app (a system app) shuts the device down; the shutdown goes before a reset.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void ignitionOffShutsTheSystemAppDown() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("powermanagement", Context.MODE_PRIVATE).edit()
                .putString("paramDevicePowerSave", "true").putString("paramDeviceShutdown", "true")
                .putString("paramDeviceReset", "true").putString("paramMinimumIgnitionOffDuration", "0")
                .putString("paramTimeSinceLastTSE", "0").putString("paramNoUserDeviceTime", "1000")
                .putString("paramDeviceResetTime", "1000").putString("paramNoUserDeviceResetTime", "0").commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        AppStart.launch(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the device clock runs on
        Driver.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "com.android.internal.intent.action.REQUEST_SHUTDOWN".equals(next.getAction());
        }, 15000, "shutdown requested");
        assertEquals(0, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }
}
