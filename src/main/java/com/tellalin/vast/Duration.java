package com.tellalin.vast;

import java.io.Serializable;

/** An immutable whole-second length: Duration.hours(h).minutes(m).seconds(s). */
public final class Duration implements Serializable {

    public static final Duration EMPTY = new Duration(0);

    private final long seconds;

    private Duration(long seconds) { this.seconds = seconds; }

    public static Duration hours(long h) { return new Duration(h * 3600); }

    public Duration minutes(long m) { return new Duration(seconds + m * 60); }

    public Duration seconds(long s) { return new Duration(seconds + s); }

    public long toSeconds() { return seconds; }

    public long toMillis() { return seconds * 1000; }

    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
