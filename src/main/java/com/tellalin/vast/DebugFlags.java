package com.tellalin.vast;

import android.util.Log;

/** The VAST parser's debug log: off by default, {} placeholders filled in order. */
public final class DebugFlags {

    private static final String TAG = "TellalinVast";
    private static volatile boolean enabled;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean on) { enabled = on; }

    public static void debug(String format, Object... args) {
        if (!enabled) return;
        StringBuilder sb = new StringBuilder();
        int from = 0, i = 0;
        for (; i < args.length; i++) {
            int at = format.indexOf("{}", from);
            if (at < 0) break;
            sb.append(format, from, at).append(args[i]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        Throwable t = null;
        for (; i < args.length; i++) {
            if (args[i] instanceof Throwable) t = (Throwable) args[i];
            else sb.append(' ').append(args[i]);
        }
        if (t != null) Log.d(TAG, sb.toString(), t);
        else Log.d(TAG, sb.toString());
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }
}
