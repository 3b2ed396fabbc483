package com.zenvolio.service.tpms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tyre pressure screen. Readings come from the vehicle box over the remote interface; the
 * app's demo setting (tpmsui.paramDemo) stands in for the box here.
 */
@RunWith(RobolectricTestRunner.class)
public class TpmsTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }


    @Test
    public void tyrePressuresAndTemperaturesAreShown() throws Exception {
        Driver.set("tpmsui", "paramDemo", "true");
        Driver.set("application", "paramDisplayableService6", "tpms");
        Activity screen = Driver.openService(Driver.login(AppStart.launch(30000)), "tpms");
        TextView tire = screen.findViewById(R.id.axle1).findViewWithTag("tire1");
        assertEquals("9.1", tire.getText().toString());
        screen.findViewById(R.id.switchTpmsTemperature).performClick();
        assertEquals("44", tire.getText().toString());
    }
}
