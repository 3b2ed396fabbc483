package com.zenvolio.service.drivingstylecoach;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.fms.FmsTest;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coach screen shows the summaries of the driving-style engine (fed by the FMS box of {@link FmsTest}). */
@RunWith(RobolectricTestRunner.class)
public class DrivingStyleCoachTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void daySummaryMarksPeakRevsAboveTheThreshold() throws Exception {
        Activity shown = FmsTest.loginWithSquarellBox(1800); // above the rpm threshold (fms.paramThrRpm 1700)
        DrivingStyleCoachService coach = FWController.getInstance().getDrivingStyleCoachService();
        Driver.await(() -> coach.getSummaries().get("BEGIN_DAY") != null
                && ((DrivingStyleSummary) coach.getSummaries().get("BEGIN_DAY")).getMaxRPM() == 1800, 15000, "day summary");
        Driver.set("application", "paramDisplayableService6", "drivingstylecoach");
        Activity screen = Driver.openService(shown, "drivingstylecoach");
        View peakRevs = screen.findViewById(R.id.peakRPM).findViewById(R.id.scoreLabelValue);
        screen.findViewById(R.id.switchDay).performClick();
        Driver.follow(screen, 500);
        assertEquals(screen.getColor(R.color.redtransp), ((ColorDrawable) peakRevs.getBackground()).getColor());
    }
}
