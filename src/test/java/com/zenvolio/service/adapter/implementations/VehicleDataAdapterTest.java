package com.zenvolio.service.adapter.implementations;

import static org.junit.Assert.assertEquals;

import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Movement from the configured source reaches the listeners (Login blocks entry while driving). */
@RunWith(RobolectricTestRunner.class)
public class VehicleDataAdapterTest {

    @Test
    public void movementIsReportedAgainAfterTheSourceWasLost() {
        VehicleDataAdapter data = new VehicleDataAdapter(Collections.singletonMap("paramUseFms", "true"));
        List<String> heard = new ArrayList<>();
        data.addListener(new SpeedAndMovementListener() {
            public void speedUpdated(int kmph) {}
            public void speedUnknown() {}
            public void movementUpdated(boolean moving) { heard.add("moving " + moving); }
            public void movementUnknown() { heard.add("unknown"); }
        });
        data.updateMovement("fms", true);
        data.markUnknown("fms");
        data.updateMovement("fms", true);
        assertEquals(Arrays.asList("moving true", "unknown", "moving true"), heard);
    }
}
