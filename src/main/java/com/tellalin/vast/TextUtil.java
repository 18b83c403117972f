package com.tellalin.vast;

/** String checks and literal replacement for the VAST parser. */
public final class TextUtil {

    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }

    public static boolean isNotEmpty(String s) { return !isEmpty(s); }

    public static boolean isBlank(String s) { return s == null || s.trim().length() == 0; }

    public static boolean isNotBlank(String s) { return !isBlank(s); }

    /**
     * Replaces every occurrence of each search[i] with repl[i], literally (no regex), in one pass:
     * inserted text is not searched again. At one place the earliest listed search string wins.
     */
    public static String replaceAll(String text, String[] search, String[] repl) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        int pos = 0;
        while (pos < text.length()) {
            int found = -1;
            for (int i = 0; i < search.length; i++) {
                if (!isEmpty(search[i]) && text.startsWith(search[i], pos)) { found = i; break; }
            }
            if (found < 0) {
                sb.append(text.charAt(pos++));
            } else {
                sb.append(repl[found]);
                pos += search[found].length();
            }
        }
        return sb.toString();
    }
}
