package dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GATest {
    Tracker t;

    @Before
    public void launch() {
        Robolectric.buildActivity(LandscapeActivity.class).setup();
        GA.tracker = null;
        GA.exceptionReporter = null;
        t = GA.newTracker("UA-1");
    }

    @Test
    public void setValuesJoinEventsAndScreenViews() {
        GA.set(t, "&cd", "Menu");
        GA.setAdvertisingIdCollection(t, true);
        GA.sendScreenView(t);
        GA.set(t, "&cd", "");
        GA.sendEvent(t, "ui", "tap", "", 0);
        GA.setAdvertisingIdCollection(t, false);
        GA.sendEvent(t, "ui", "tap", "ok", 3);
        assertEquals("[{&ate=1, &cd=Menu, &t=screenview, &tid=UA-1}, {&ate=1, &ea=tap, &ec=ui, &t=event, &tid=UA-1}, "
            + "{&ea=tap, &ec=ui, &el=ok, &ev=3, &t=event, &tid=UA-1}]", t.getHits().toString());
    }

    @Test
    public void timingSocialExceptionAndEcommerceHits() {
        GA.sendTiming(t, "load", 120, "", "");
        GA.sendTiming(t, "load", 80, "level", "1");
        GA.sendSocialInteraction(t, "line", "share", "score");
        GA.sendException(t, "bad", false);
        GA.sendEcommerce(t, "T1", "store", "gem", "Gem", 1.5, "JPY", "");
        GA.sendEcommerce(t, "T2", "store", "gem", "Gem", 1.5, "JPY", "items");
        assertEquals("[{&t=timing, &tid=UA-1, &utc=load, &utt=120}, "
            + "{&t=timing, &tid=UA-1, &utc=load, &utl=1, &utt=80, &utv=level}, "
            + "{&sa=share, &sn=line, &st=score, &t=social, &tid=UA-1}, {&exd=bad, &exf=0, &t=exception, &tid=UA-1}, "
            + "{&cu=JPY, &t=transaction, &ta=store, &ti=T1, &tid=UA-1, &tr=1.5, &ts=0.0, &tt=0.0}, "
            + "{&cu=JPY, &ic=gem, &in=Gem, &ip=1.5, &iq=1, &t=item, &ti=T1, &tid=UA-1}]",
            t.getHits().subList(0, 6).toString());
        assertEquals("items", t.getHits().get(7).get("&iv"));
    }

    @Test
    public void hitsAreLoggedEachDispatchInterval() {
        GA.setDispatchInterval(2.5);
        GA.sendEvent(t, "ui", "tap", "", 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(), AdsTest.logs("GA"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AdsTest.logs("GA").contains("hit {&ea=tap, &ec=ui, &t=event, &tid=UA-1}"));
    }

    @Test
    public void uncaughtExceptionsAreReportedOnceATrackerExists() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                passed[0] = e;
            }
        };
        try {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            GA.tracker = null;
            GA.trackUncaughtExceptions();
            assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
            Tracker first = GA.newTracker("UA-2");
            GA.newTracker("UA-3");
            Throwable boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passed[0]);
            assertEquals("[{&exd=java.lang.IllegalStateException: boom {" + Thread.currentThread().getName()
                + "}, &exf=1, &t=exception, &tid=UA-2}]", first.getHits().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
