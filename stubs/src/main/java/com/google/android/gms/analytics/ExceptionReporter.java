// Replacement for Google Analytics' com.google.android.gms.analytics.ExceptionReporter (not served by any
// registry). On an uncaught exception it sends a fatal exception hit, dispatches, then calls the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private final Context context;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        tracker.send(new HitBuilders.ExceptionBuilder()
            .setDescription(e + " {" + thread.getName() + "}").setFatal(true).build());
        GoogleAnalytics.getInstance(context).dispatch();
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
