package com.zenvolio.service.fms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvolio.service.fms.cango.CangoParser;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;

/** The CanGo box's line protocol: line kinds and types, derived fields, malformed lines, commands. */
public class CangoParserTest {

    @Test
    public void linesAreClassifiedAndTyped() {
        assertTrue(CangoParser.isStatusLine("CG,VI,AB12,VIN1"));
        assertFalse(CangoParser.isStatusLine("CG,SPDINT,5,a=1,b=2,c=3"));
        assertTrue(CangoParser.isIntervalLine("CG,RPMINT,5,a=1,b=2,c=3"));
        assertEquals(3, CangoParser.getLineType("CG,T5,1"));
        assertEquals(4, CangoParser.getLineType("CG,T7,1"));
        assertEquals(1, CangoParser.getLineType("CG,VI,AB12,VIN1"));
        assertEquals(99, CangoParser.getLineType("CG,T9,1"));
        assertNull(CangoParser.parseLine("ver,SW:1"));
    }

    @Test
    public void shortTotalsDeriveDrivingTimeAndIdleFuel() {
        // 23 fields: odo 2, fuel 3, start fuel 5, idle 8, ignition seconds 18
        Map t2 = CangoParser.parseT2("CG,T2,900.5,1500,0,1200,0,0,1800,0,0,0,0,0,0,0,0,0,7200,0,0,0,0");
        assertEquals(5400L, t2.get("driving"));
        assertEquals(300.0, t2.get("fuelUsedIdle"));
        assertEquals(2.0, t2.get("engineHours"));
        assertEquals(1234L, CangoParser.parseT7("CG,T7,0,0,0,0,1.2345" + ",0".repeat(14)).get("coastDistance"));
    }

    @Test
    public void malformedLinesGiveEmptyMaps() {
        assertTrue(CangoParser.parseT1("CG,T1,80,1200").isEmpty());
        assertTrue(CangoParser.parseT7("CG,T7,1").isEmpty());
        assertTrue(CangoParser.parseInterval("RPMINT", "CG,RPMINT,5,0-500=1,500-1000=2").isEmpty());
        Map interval = (Map) CangoParser.parseInterval("RPMINT", "CG,RPMINT,5,0-500=1,500-1000=86445,1000-2800=3").get("RPMINT");
        assertEquals("[0-500, 500-1000, 1000-2800]", new ArrayList(interval.keySet()).toString());
    }

    @Test
    public void timerCommandIsPaddedToTenValues() {
        assertEquals("#sint,30,0,5,0,0,0,0,0,0,0\r\n", CangoParser.buildSintCommand(new String[] {"30", "0", "5"}));
    }
}
