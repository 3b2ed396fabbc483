/*
 * Hosts the capture file picker: it sets the layout, caches the shared FWController, and adds a
 * CaptureFileChooserHandler bound to this activity into the container view.
 */
package com.zenvolio.service.capture.views;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

public class CaptureFileChooserActivity extends FragmentActivity {
    
    FWController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        setContentView(R.layout.capture_filechooser);

        // The handler reaches this field through host().controller to read the "capture"
        // preferences.
        controller = FWController.getInstance();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.capture_filechooser_container, new CaptureFileChooserHandler( this));
        ft.commit();
        
        super.onCreate(savedInstanceState);
    }

}
