package com.zenvolio.service.drivingstylecoach;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.drivingstyle.DrivingStyleService;
import com.zenvolio.service.drivingstyle.source.GpsDrivingStyleSource;
import com.zenvolio.service.fms.FmsTest;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import java.lang.reflect.Field;
import java.util.Map;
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

        // The engine's GPS source: a pause and a resume within the loop's second of sleep leave one loop running.
        Field styles = FWController.class.getDeclaredField("drivingStyleService");
        styles.setAccessible(true);
        GpsDrivingStyleSource gps = ((DrivingStyleService) styles.get(FWController.getInstance())).getDrivingSource();
        gps.configurationUpdated(Map.of("paramEnableGpsSource", "true"));
        gps.pause();
        gps.resume();
        Thread.sleep(2500);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("DRIVING_STYLE_GPS_SOURCE")).count());
    }
}
