package com.tellalin.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VastRulesTest {

    @Test
    public void durationsCountWholeSecondsAndMalformedOnesAreEmpty() {
        assertEquals(65, VastParser.parseDuration(" 00:01:05.250").toSeconds());
        assertEquals(12 * 3600, VastParser.parseDuration("12:00:00").toSeconds());
        assertSame(Duration.EMPTY, VastParser.parseDuration("01:05"));
        assertSame(Duration.EMPTY, VastParser.parseDuration(null));
    }
}
