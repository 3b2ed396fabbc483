package com.zenvolio.service.util.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Durations as text. */
public class StringUtilsTest {

    @Test
    public void formatMillisTakesMilliseconds() {
        assertEquals("01:02:05.005", StringUtils.formatMillis(3725005));
    }
}
