package com.tellalin.sdk.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void isValidUrlAcceptsWebAndActionLinksOnly() {
        for (String url : new String[]{"http://ads.example/c?x=1", "https://ads.example", "tel:+15551234",
                "sms:5551234?body=hi", "smsto:5551234", "mailto:a@b.example", "intent://scan/#Intent;scheme=z;end"}) {
            assertTrue(url, Validator.isValidUrl(url));
        }
        for (String url : new String[]{null, "", "  ", "ads.example/c", "http://", "tel:", "ftp://ads.example/f",
                "javascript:alert(1)"}) {
            assertFalse(url, Validator.isValidUrl(url));
        }
    }
}
