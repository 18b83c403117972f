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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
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
        dispatched(); // the hits earlier tests left
        ShadowLog.clear();
    }

    // The hits logged by the dispatch one second from now.
    static List<String> dispatched() {
        GA.setDispatchInterval(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return AdsTest.logs("GA");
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
        assertEquals(Arrays.asList("hit {&ate=1, &cd=Menu, &t=screenview, &tid=UA-1}",
            "hit {&ate=1, &ea=tap, &ec=ui, &t=event, &tid=UA-1}", "hit {&ea=tap, &ec=ui, &el=ok, &ev=3, &t=event, &tid=UA-1}"),
            dispatched());
    }

    @Test
    public void timingSocialExceptionAndEcommerceHits() {
        GA.sendTiming(t, "load", 120, "", "");
        GA.sendTiming(t, "load", 80, "level", "1");
        GA.sendSocialInteraction(t, "line", "share", "score");
        GA.sendException(t, "bad", false);
        GA.sendEcommerce(t, "T1", "store", "gem", "Gem", 1.5, "JPY", "");
        GA.sendEcommerce(t, "T2", "store", "gem", "Gem", 1.5, "JPY", "items");
        List<String> hits = dispatched();
        assertEquals(Arrays.asList("hit {&t=timing, &tid=UA-1, &utc=load, &utt=120}",
            "hit {&t=timing, &tid=UA-1, &utc=load, &utl=1, &utt=80, &utv=level}",
            "hit {&sa=share, &sn=line, &st=score, &t=social, &tid=UA-1}", "hit {&exd=bad, &exf=0, &t=exception, &tid=UA-1}",
            "hit {&cu=JPY, &t=transaction, &ta=store, &ti=T1, &tid=UA-1, &tr=1.5, &ts=0.0, &tt=0.0}",
            "hit {&cu=JPY, &ic=gem, &in=Gem, &ip=1.5, &iq=1, &t=item, &ti=T1, &tid=UA-1}"), hits.subList(0, 6));
        assertEquals("hit {&cu=JPY, &ic=gem, &in=Gem, &ip=1.5, &iq=1, &iv=items, &t=item, &ti=T2, &tid=UA-1}", hits.get(7));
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
            GA.newTracker("UA-2");
            GA.newTracker("UA-3");
            Throwable boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passed[0]);
            assertEquals(Arrays.asList("hit {&exd=java.lang.IllegalStateException: boom {" + Thread.currentThread().getName()
                + "}, &exf=1, &t=exception, &tid=UA-2}"), AdsTest.logs("GA"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
