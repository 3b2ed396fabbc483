/*
 * Shows a fixed list of locales, each named in its own language, and switches the system locale
 * when one is tapped. LocaleItemClickListener passes the chosen Locale to applyLocale and then
 * goes back. applyLocale reaches the platform's activity manager through reflection, so any
 * failure there is only printed and the locale stays as it was.
 */
package com.zenvolio.service.settings.views;

import android.app.backup.BackupManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment used to display system language selection.
 *
 */
public class LanguageSettingsFragment extends com.zenvolio.service.util.service.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.system_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list is filled once from getLocales, and LocaleNameFormatter turns each Locale into
        // its display language; for example de-DE shows as "Deutsch".
        ItemListAdapter adapter = new ItemListAdapter(getActivity(), R.layout.default_list_entry, getLocales(), new LocaleNameFormatter(this));
        adapter.setBackgroundResource(R.drawable.settings_background);
        ListView itemList = (ListView) getView().findViewById(R.id.system_settings_list);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new LocaleItemClickListener(this));
        super.onActivityCreated(savedInstanceState);
    }

    void applyLocale(Locale locale) {
        // set locale.
        try {
                // Reads the current global configuration from the activity manager rather than
                // this app's resources, so the change reaches the whole system and not only this
                // app.
                Class amn = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = amn.getDeclaredMethod("getDefault");
                Object iam = getDefault.invoke(amn);
                Class im = Class.forName("android.app.IActivityManager");
                Method getConf = im.getDeclaredMethod("getConfiguration");
                Configuration config = (Configuration) getConf.invoke(iam);
                config.setLocale(locale);
            Class conf = Class.forName("android.content.res.Configuration");
            // userSetLocale is not in the public SDK, so it is looked up by name. It is set on the
            // same config object before updateConfiguration sends it; otherwise the pushed
            // configuration would not carry the flag.
            Field userSetLocale = conf.getField("userSetLocale");
            userSetLocale.set(config, true);
                Method updateConf = im.getDeclaredMethod("updateConfiguration", Configuration.class);
                updateConf.invoke(iam, config);
                // Tells the backup service that the settings provider's data changed, so the new
                // locale can go into the next backup.
                BackupManager.dataChanged("com.android.providers.settings");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns 15 locales in the order the list shows them; add or remove tags here to change the
     * choices.
     */
    private List getLocales() {
        List allLocales = new ArrayList();
        allLocales.add(Locale.forLanguageTag("nl-NL"));
        allLocales.add(Locale.forLanguageTag("fr-FR"));
        allLocales.add(Locale.forLanguageTag("de-DE"));
        allLocales.add(Locale.forLanguageTag("es-ES"));
        allLocales.add(Locale.forLanguageTag("en-US"));
        allLocales.add(Locale.forLanguageTag("bg-BG"));
        allLocales.add(Locale.forLanguageTag("da-DK"));
        allLocales.add(Locale.forLanguageTag("hu-HU"));
        allLocales.add(Locale.forLanguageTag("it-IT"));
        allLocales.add(Locale.forLanguageTag("lv-LV"));
        allLocales.add(Locale.forLanguageTag("pl-PL"));
        allLocales.add(Locale.forLanguageTag("pt-PT"));
        allLocales.add(Locale.forLanguageTag("ro-RO"));
        allLocales.add(Locale.forLanguageTag("ru-RU"));
        allLocales.add(Locale.forLanguageTag("tr-TR"));
        return allLocales;
    }

    @Override
    public int getTitleResId() {
        return R.string.configurationServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.settingsSystemLocale;
    }
}
