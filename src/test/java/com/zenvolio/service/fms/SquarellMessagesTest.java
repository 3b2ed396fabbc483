package com.zenvolio.service.fms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvolio.service.fms.squarell.SquarellMessages;
import java.util.Map;
import org.junit.Test;

/** The Squarell box's line protocol: which lines are data, their ids, field rules, commands. */
public class SquarellMessagesTest {

    static final String FMS1 = "$FMS1,43755.54,125420.5,2856.65,0,1200,30,1,52,0,0,0,1,13.2,127,1.32,1254.5,0,0,0,0";

    @Test
    public void linesAreClassifiedAndNumbered() {
        assertTrue(SquarellMessages.isFmsMessage("$TFUALL,0,0,12.5"));
        assertFalse(SquarellMessages.isFmsMessage("$FMSConfig,1"));
        assertTrue(SquarellMessages.isEdrMessage("$EDR,1"));
        assertFalse(SquarellMessages.isEdrMessage("$EDRTH,10,20,4,4"));
        assertEquals(2, SquarellMessages.getFmsMessageId("$FMS4,1"));
        assertEquals(4, SquarellMessages.getFmsMessageId("$FMSX,1"));
        assertEquals(99, SquarellMessages.getFmsMessageId("$FMS2,VIN"));
        assertNull(SquarellMessages.parseFmsMessage("$FMSZ,1"));
    }

    @Test
    public void fieldsFollowTheirRules() {
        Map fms1 = SquarellMessages.parseFmsMessage(FMS1);
        assertEquals(43755.54, fms1.get("odo"));
        assertEquals(Boolean.TRUE, fms1.get("pto"));
        assertEquals(Boolean.TRUE, fms1.get("loaded")); // an axle load (field 16) above 0
        assertEquals(1L, SquarellMessages.parseFmsMessage("$FMS4,1,0,2,0.3,0,0,6,0,7,5,0,1.9,0,25").get("overspeedTH"));
        assertEquals(12345L, SquarellMessages.parseFmsMessage("$FMSX,1,12.3456,2,0,3,0,4,0").get("coastDistance"));
        Map fms3 = SquarellMessages.parseFmsMessage("$FMS3,1,2,3,0,1,0,0,0,0,0,0,1,0,00000000004NE,C2");
        assertTrue(fms3.containsKey("TachoDriverNumber"));
        assertNull(fms3.get("TachoDriverNumber"));
        assertEquals("C2", fms3.get("TachoDriverNumber2"));
        assertEquals("FW-7", SquarellMessages.parseExtendedVersion("$ExtendedVersion,8000,269,SQU-DCF,1,100,100,134,7")
                .get("firmware"));
    }

    @Test
    public void malformedDataLinesThrowAndAreNotKept() {
        SquarellMessages.clearCache();
        for (String line : new String[] {FMS1 + ",9", "$FMS4,1,2", "$FMS3,1,2", "$FMS1,x" + FMS1.substring(14)}) {
            try {
                SquarellMessages.parseFmsMessage(line);
                fail(line);
            } catch (RuntimeException expected) {
            }
        }
        assertNull(SquarellMessages.getLastFms1Line());
    }

    @Test
    public void commandsAreBuilt() {
        assertEquals("SetFMS,2,0,0,10," + ",".repeat(15) + "\r\n",
                SquarellMessages.buildSetFmsCommand(new String[] {"2", "0", "0", "10"}));
        assertArrayEquals(new String[] {"SetKM,43757.5\r\n"}, SquarellMessages.buildSetKmCommand(FMS1, 43757.5));
        assertArrayEquals(new String[] {"SetKM,43755.54\r\n"}, SquarellMessages.buildSetKmCommand(FMS1, 100.0));
    }
}
