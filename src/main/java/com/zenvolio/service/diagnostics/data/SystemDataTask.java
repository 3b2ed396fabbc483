/*
 * Runs one detailed system diagnostics collection with English labels on its own thread and
 * uploads the list as "SYSTEM". A successful upload clears the owner's active flag.
 */
package com.zenvolio.service.diagnostics.data;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zenvolio.service.FWController;
import com.zenvolio.service.diagnostics.DiagnosticsService;

import java.util.List;
import java.util.Locale;

class SystemDataTask implements Runnable {

    final DiagnosticsSystemData owner;

    SystemDataTask(DiagnosticsSystemData owner) {
        super();
        this.owner = owner;
    }

    public void run() {

        FWController controller = FWController.getInstance();
        Resources r = controller.getResources();
        AssetManager am = r.getAssets();
        DisplayMetrics m = r.getDisplayMetrics();
        Configuration config = new Configuration(r.getConfiguration());

        // An English copy of the resources makes report labels independent of the device language.
        config.locale = new Locale("en");
        Resources english = new Resources(am, m, config);
        List systemList = owner.collect(english, true);

        // constructing Resources reapplies the default locale to the shared assets
        config.locale = Locale.getDefault();
        new Resources(am, m, config);

        DiagnosticsService service = owner.controller.getDiagnosticsService();
        if (null != service) {
            if (service.uploadDiagnostics(systemList, "SYSTEM")) {
                // On a failed upload active stays true, so a later fetch still triggers a
                // collection.
                owner.active = false;
            }
        }
    }
}
