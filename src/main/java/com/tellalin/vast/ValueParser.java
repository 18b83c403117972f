package com.tellalin.vast;

import java.util.Optional;

/** Number parsing with defaults; input is trimmed first. */
public final class ValueParser {

    public static int parseOrDefault(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    public static long parseOrDefault(String s, long def) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return def; }
    }

    public static double parseOrDefault(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    public static Optional<Double> parseOptional(String s) {
        try { return Optional.of(Double.valueOf(s.trim())); } catch (RuntimeException e) { return Optional.empty(); }
    }
}
