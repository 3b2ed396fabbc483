package com.zenvolio.service.settings.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The installer edits a parameter on the settings screen and it takes effect: the diagnostics service shows, with its values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** The keys of the items that the settings list shows. */
    public static List<String> items(Activity settings) {
        ListView list = settings.findViewById(R.id.general_settings_list);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) keys.add(((SettingItem) list.getAdapter().getItem(i)).getTitle());
        return keys;
    }

    /** Taps the item with the given key in the settings list; returns the screen then shown. */
    public static Activity tap(Activity settings, String key) throws Exception {
        ListView list = settings.findViewById(R.id.general_settings_list);
        int i = items(settings).indexOf(key);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Driver.follow(settings, 3000);
    }

    @Test
    public void installerShowsDiagnosticsThroughParameters() throws Exception {
        // The installer account (25566) with the password the server set for it.
        Activity switcher = Driver.login(AppStart.launch(30000), "25566", "acme", "s3rvice-7");
        Activity params = tap(Driver.openService(switcher, "settings"), "parameters");
        ListView headers = ((PreferenceActivity) params).getListView();
        int h = 0;
        while (!"application".equals(((PreferenceActivity.Header) headers.getAdapter().getItem(h)).title)) h++;
        headers.performItemClick(headers.getAdapter().getView(h, null, headers), h, h);
        Activity page = Driver.follow(params, 3000);
        PreferenceFragment fragment = null;
        for (Fragment f : page.getFragmentManager().getFragments()) if (f instanceof PreferenceFragment) fragment = (PreferenceFragment) f;
        EditTextPreference slot = (EditTextPreference) fragment.findPreference("paramDisplayableService8");
        slot.getOnPreferenceChangeListener().onPreferenceChange(slot, "diagnostics");
        assertEquals("diagnostics", slot.getSummary());

        Activity diagnostics = Driver.openService(switcher, "diagnostics");
        Driver.await(() -> AppStart.texts(diagnostics.getWindow().getDecorView()).contains("25566"), 10000,
                "diagnostics showing the user id");
    }
}
