package com.tellalin.vast;

import java.nio.charset.Charset;

/** Character set of VAST documents. */
public final class Encoding {

    public static final Charset CHARSET = Charset.forName("UTF-8");
}
