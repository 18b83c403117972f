/*
 * Lets Unity code use Google Analytics: it gets the GoogleAnalytics singleton lazily, creates
 * trackers, and sends events, timings, screen views, social, exception and e-commerce hits through
 * a tracker the caller passes in. The first tracker created is kept as the one used by the
 * uncaught-exception reporter. trackUncaughtExceptions may run before any tracker exists. It then
 * only sets a pending flag, and newTracker installs the reporter when it creates the first
 * tracker. For optional text fields, an empty string means the field is left unset.
 */
package dml;

import android.app.Activity;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

public class GA {
    static GoogleAnalytics analytics;
    static Tracker tracker = null;
    /**
     * previousHandler is kept so the reporter can pass exceptions on to the handler that was
     * installed before it.
     */
    static Thread.UncaughtExceptionHandler previousHandler, exceptionReporter;
    static boolean uncaughtTrackingPending = false;

    static GoogleAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity);
        }
        return analytics;
    }

    public static void installUncaughtExceptionReporter() {
        // Installs only once, since a later call finds exceptionReporter already set.
        if (exceptionReporter == null) {
            Activity activity = UnityPlayer.currentActivity;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The reporter wraps the earlier default handler, so after reporting, handling
            // continues down the existing chain.
            exceptionReporter = new ExceptionReporter(tracker, previousHandler, activity);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
            uncaughtTrackingPending = false;
        }
    }

    /**
     * Each call creates a new tracker and returns it, but only the first is stored in the static
     * field.
     */
    public static Tracker newTracker(String id) {
        Tracker t = getAnalytics().newTracker(id);
        if (tracker == null) {
            tracker = t;
            if (uncaughtTrackingPending) {
                installUncaughtExceptionReporter();
            }
        }
        return t;
    }

    public static void sendEcommerce(
        Tracker tracker, String transId, String affiliation, String sku, String name,
        double price, String currency, String category
    ) {
        // Records a single-item transaction: revenue equals the item price, tax and shipping are
        // zero and the quantity is 1, and both hits share transId.
        HitBuilders.TransactionBuilder tBuilder = new HitBuilders.TransactionBuilder()
            .setTransactionId(transId).setAffiliation(affiliation).setRevenue(price).setTax(0).setShipping(0).setCurrencyCode(currency);
        HitBuilders.ItemBuilder iBuilder = new HitBuilders.ItemBuilder()
            .setTransactionId(transId).setSku(sku).setName(name).setPrice(price).setQuantity(1).setCurrencyCode(currency);
        if (category.length() != 0) iBuilder.setCategory(category);
        tracker.send(tBuilder.build());
        tracker.send(iBuilder.build());
    }

    public static void sendEvent(Tracker tracker, String category, String action, String label, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        if (label.length() != 0) builder.setLabel(label);
        // A value of 0 leaves the event value unset.
        if (value != 0) builder.setValue(value);
        tracker.send(builder.build());
    }

    public static void sendException(Tracker tracker, String description, boolean fatal) {
        tracker.send(new HitBuilders.ExceptionBuilder()
            .setDescription(description)
            .setFatal(fatal)
            .build()
        );
    }

    public static void sendScreenView(Tracker tracker) {
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendSocialInteraction(Tracker tracker, String network, String action, String target) {
        tracker.send(new HitBuilders.SocialBuilder()
            .setNetwork(network).setAction(action).setTarget(target)
            .build()
        );
    }

    public static void sendTiming(Tracker tracker, String category, long value, String name, String label) {
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
            .setCategory(category)
            .setValue(value);
        if (name.length() != 0) builder.setVariable(name);
        if (label.length() != 0) builder.setLabel(label);
        tracker.send(builder.build());
    }

    public static void set(Tracker tracker, String key, String value) {
        // An empty value clears the key by setting it to null.
        if (value.length() != 0) {
            tracker.set(key, value);
        } else {
            tracker.set(key, null);
        }
    }

    public static void setAdvertisingIdCollection(Tracker tracker, boolean value) {
        tracker.enableAdvertisingIdCollection(value);
    }

    public static void setDispatchInterval(double interval) {
        // The cast truncates toward zero, so 2.9 becomes 2.
        getAnalytics().setLocalDispatchPeriod((int) interval);
    }

    public static void trackUncaughtExceptions() {
        // With no tracker yet, the request is kept until newTracker creates the first tracker.
        if (tracker == null) {
            uncaughtTrackingPending = true;
        } else {
            installUncaughtExceptionReporter();
        }
    }
}
