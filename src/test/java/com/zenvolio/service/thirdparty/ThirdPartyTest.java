package com.zenvolio.service.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.GridView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.thirdparty.views.AppGridFragment;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The apps screen lists the installed apps of the server's list that the driver may see, and launches one. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
        AppStart.prepare = null;
    }

    /** Installs a launchable app on the device. */
    static void install(String pkg) {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void driverLaunchesAVisibleApp() throws Exception {
        install("org.example.route");
        install("org.example.hidden");
        install("org.example.other");
        AppStart.prepare = s -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(b);
                out.writeInt(2);
                out.writeInt(7);
                out.writeUTF("[{\"id\":1,\"version\":3,\"packageName\":\"org.example.route\"},"
                        + "{\"id\":2,\"version\":3,\"packageName\":\"org.example.hidden\",\"visible\":false},"
                        + "{\"id\":3,\"version\":1,\"packageName\":\"org.example.absent\"}]");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            s.put("/thirdparty/apps", b.toByteArray());
        };
        Activity switcher = Driver.login(AppStart.launch(30000));
        ThirdPartyService service = FWController.getInstance().getThirdPartyService();
        Driver.await(() -> service.getSnapshotVersion() == 7, 15000, "app list synced");

        Activity apps = Driver.openService(switcher, "thirdparty");
        Driver.await(() -> apps.findViewById(R.id.selectAppLayout) != null, 5000, "app grid");
        GridView grid = apps.findViewById(R.id.selectAppLayout);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent launched = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals("org.example.route", launched.getComponent().getPackageName());

        // Recreated (rotation, process restore), the page still shows the app.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(apps, state);
        Activity again = Robolectric.buildActivity(apps.getClass(), apps.getIntent()).setup(state).get();
        Driver.await(() -> again.findViewById(R.id.selectAppLayout) != null, 5000, "app grid again");
        for (Fragment page : again.getFragmentManager().getFragments())
            if (page instanceof AppGridFragment)
                assertEquals(1, ((GridView) page.getView().findViewById(R.id.selectAppLayout)).getAdapter().getCount());
    }
}
