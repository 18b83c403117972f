package com.tellalin.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VastRulesTest {

    @Test
    public void valueParserTrimsAndFallsBackToDefaults() {
        assertEquals(42, ValueParser.parseOrDefault(" 42\n", 0));
        assertEquals(-1, ValueParser.parseOrDefault("4x", -1));
        assertEquals(7L, ValueParser.parseOrDefault(null, 7L));
        assertEquals(9000000000L, ValueParser.parseOrDefault(" 9000000000 ", 0L));
        assertEquals(2.5, ValueParser.parseOrDefault(" 2.5 ", 0.0), 0);
        assertEquals(1.0, ValueParser.parseOrDefault("", 1.0), 0);
        assertEquals(3, ValueParser.parseOptional(" 3.0 ").get().intValue());
        assertFalse(ValueParser.parseOptional(null).isPresent());
        assertFalse(ValueParser.parseOptional("  ").isPresent());
        assertFalse(ValueParser.parseOptional("v2").isPresent());
    }

    @Test
    public void durationsAddUpAndMalformedOnesAreEmpty() {
        Duration d = Duration.hours(1).minutes(2).seconds(3);
        assertEquals(3723, d.toSeconds());
        assertEquals(3723000, d.toMillis());
        assertEquals("01:02:03", d.toString());
        assertEquals(65, VastParser.parseDuration(" 00:01:05.250").toSeconds());
        assertEquals(12 * 3600, VastParser.parseDuration("12:00:00").toSeconds());
        assertSame(Duration.EMPTY, VastParser.parseDuration("01:05"));
        assertSame(Duration.EMPTY, VastParser.parseDuration(null));
        assertEquals(0, Duration.EMPTY.toMillis());
    }

    @Test
    public void replaceAllIsLiteralAndSinglePass() {
        String template = "<v data-setup='{\"p\":{{{vastClient}}}}' src=\"{{BASE}}/a\"><img src=\"{{BASE}}/b\">";
        String html = TextUtil.replaceAll(template, new String[]{"{{BASE}}", "{{vastClient}}"},
                new String[]{"$1.x/{{vastClient}}", "\"adTagUrl\": \"u\""});
        assertEquals("<v data-setup='{\"p\":{\"adTagUrl\": \"u\"}}' src=\"$1.x/{{vastClient}}/a\"><img src=\"$1.x/{{vastClient}}/b\">", html);
        assertEquals("http://a/b.mp4", TextUtil.replaceAll(" http://a/\r\nb.mp4\n",
                new String[]{"\n", "\r\n", "\r", " "}, new String[]{"", "", "", ""}));
        assertNull(TextUtil.replaceAll(null, new String[]{"a"}, new String[]{"b"}));
        assertTrue(TextUtil.isBlank(" \t") && TextUtil.isEmpty(null) && TextUtil.isNotEmpty(" "));
    }
}
