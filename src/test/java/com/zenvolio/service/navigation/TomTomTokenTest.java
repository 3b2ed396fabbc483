package com.zenvolio.service.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.obsatro.navui.ttproauthport.TTProAuthService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation app asks the terminal for its service token (broadcast REQUEST_TOKEN): the app
 * connects to the navigation app's auth service and hands it the token of adapter.paramTomTomToken;
 * without a configured token it hands nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TomTomTokenTest {

    @Test
    public void tokenRequestOfTheNavigationAppIsAnswered() {
        Application app = ApplicationProvider.getApplicationContext();
        PackageInfo navApp = new PackageInfo();
        navApp.packageName = "com.obsatro.gplay.navapp.gofleet";
        ServiceInfo auth = new ServiceInfo();
        auth.packageName = navApp.packageName;
        auth.name = TTProAuthService.class.getName();
        navApp.services = new ServiceInfo[] {auth};
        shadowOf(app.getPackageManager()).installPackage(navApp);
        TTProAuthService service = Robolectric.setupService(TTProAuthService.class);
        Intent bind = new Intent().setComponent(new ComponentName(navApp.packageName, auth.name));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        Intent request = new Intent("com.obsatro.authentication.action.REQUEST_TOKEN");

        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getToken());

        app.getSharedPreferences("adapter", Context.MODE_PRIVATE).edit().putString("paramTomTomToken", "tt-7731").commit();
        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tt-7731", service.getToken());
    }
}
