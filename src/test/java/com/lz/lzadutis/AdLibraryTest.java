/*
 * Runs the ad library's reward, splash, full-screen and interstitial paths under Robolectric
 * against the GDT SDK classes shown below, whose answers are all posted to the main looper. Each
 * test starts a play, then runs the looper with idle() or moves its clock with idleFor() to let
 * posted callbacks and delayed watchdogs fire. Every listener is a Rec, which turns each callback
 * into a string in arrival order, so a whole sequence is checked with one assertEquals. The static
 * GDTAdUtil instance is cleared by reflection before and after each test so no state carries
 * across tests, such as a pending reward load or the app id read when it was made.
 */
package com.lz.lzadutis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.interfac.IonShowAdStatus;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.lz.lzadutis.utils.AdUtils.GDTAdUtil;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;
import com.lz.lzadutis.utils.DogUtil;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad library's own logic (GDTAdUtil, AdPlayUtil, DogUtil), driven through the GDT SDK stand-in.
 * App.onCreate has stored the app id / reward code id and started the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

    private Activity activity;
    /**
     * Reward code id stored in shared preferences; the expected event strings are built from it.
     */
    private String jlCode;

    @Before
    public void setUp() throws Exception {
        setStatic(GDTAdUtil.class, "instance", null);// each test gets a GDTAdUtil without pending loads
        // setup() drives the activity through create, start and resume, so it can serve as the
        // host for ad views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        jlCode = LzAdAndOcpcSharedPreferencesUtil.getInstance(activity).getGDTJlCodeId();
        // With an empty code id RewardVideoAD.loadAD answers onError "no ad", so every expected
        // success below relies on this check.
        assertFalse(jlCode.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // the next App.onCreate builds a new GDTAdUtil with the stored app id and starts the SDK again
        setStatic(GDTAdUtil.class, "instance", null);
    }

    @Test
    public void rewardAdShowsThenSucceedsOnce() {
        Rec rec = new Rec();
        // playJlAd returns before any callback; the load answer and then the show callbacks that
        // showAD posts are all queued messages.
        AdPlayUtil.getInstance(activity).playJlAd(activity, rec);
        idle();
        // The trailing 0 is the click count: RewardVideoAD never calls onADClick, so no click is
        // counted.
        assertEquals(Arrays.asList("show:" + jlCode, "success:" + jlCode + ":gdt:0"), rec.ev);
        // the whole-task watchdog (12 s) was cancelled: no late failure after the success
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(2, rec.ev.size());
    }

    @Test
    public void withoutAppIdOrStartedSdkRewardFailsAsLoadFailure() throws Exception {
        // no app id: GDTAdUtil reads it once when made, then init does not start the SDK and loads fail at once
        setStatic(GDTAdSdk.class, "sStarted", false);
        setStatic(GDTAdSdk.class, "sAppId", null);
        LzAdAndOcpcSharedPreferencesUtil.getInstance(activity).setGDTAppid("");
        GDTAdUtil.getInstance(activity).init(activity);
        assertFalse(GDTAdSdk.isStarted());
        Rec rec = new Rec();
        AdPlayUtil.getInstance(activity).playJlAd(activity, rec);
        idle();
        assertEquals(Collections.singletonList("failed:" + jlCode + ":" + AdPlayUtil.ERROR_CODE_LOAD_FAIL), rec.ev);

        // an app id, but the SDK not started: the SDK's no-ad answer is a load failure too, not -1
        LzAdAndOcpcSharedPreferencesUtil.getInstance(activity).setGDTAppid("1101152570");
        // Dropping the instance makes the next GDTAdUtil read the new app id when it is made.
        setStatic(GDTAdUtil.class, "instance", null);
        Rec rec2 = new Rec();
        AdPlayUtil.getInstance(activity).playJlAd(activity, rec2);
        // The SDK's answer is only posted, so nothing is reported until the looper runs.
        assertTrue(rec2.ev.isEmpty());
        idle();
        assertEquals(Collections.singletonList("failed:" + jlCode + ":" + AdPlayUtil.ERROR_CODE_LOAD_FAIL), rec2.ev);
    }

    @Test
    public void secondRewardLoadWhilePendingIsDroppedUntilTaskWatchdog() {
        Rec first = new Rec();
        Rec second = new Rec();
        AdPlayUtil.getInstance(activity).playJlAd(activity, first);
        // Starts while the first reward load is still waiting for its posted answer.
        AdPlayUtil.getInstance(activity).playJlAd(activity, second);
        idle();
        assertEquals(Arrays.asList("show:" + jlCode, "success:" + jlCode + ":gdt:0"), first.ev);
        assertTrue(second.ev.isEmpty());
        // only AdPlayUtil's own 12 s watchdog answers the dropped play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(second.ev.isEmpty());
        // This one more second reaches the twelve-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("failed:" + jlCode + ":" + AdPlayUtil.ERROR_CODE_TIMEOUT), second.ev);
        assertEquals(2, first.ev.size());
        // the busy flag was cleared by the answered load: a new play is served
        Rec third = new Rec();
        AdPlayUtil.getInstance(activity).playJlAd(activity, third);
        idle();
        assertEquals(Arrays.asList("show:" + jlCode, "success:" + jlCode + ":gdt:0"), third.ev);
    }

    @Test
    public void taskWatchdogTimeoutSilencesLateSdkAnswer() {
        GDTAdUtil gdt = GDTAdUtil.getInstance(activity);
        final List<String> dog = new ArrayList<>();
        // The 100 ms watchdog must not fire at 99 ms and must fire exactly at 100 ms.
        DogUtil task = new DogUtil(100, new DogUtil.IOnTimeout() {
            @Override
            public void onTimeOut() {
                dog.add("timeout");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(dog.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("timeout"), dog);
        // checkTimeout reports true once the timeout callback has run.
        assertTrue(task.checkTimeout());

        // the SDK answers after the task timed out: nothing is shown or reported
        Rec late = new Rec();
        // The task given here has already expired, so the SDK's answer must not reach the
        // listener.
        gdt.showJlAd(activity, jlCode, late, task);
        idle();
        assertTrue(late.ev.isEmpty());
        assertEquals(1, dog.size());
        // the late answer still freed the reward load
        Rec next = new Rec();
        // A null task is accepted: the ad is shown and closed with isReward true, and no watchdog
        // is involved.
        gdt.showJlAd(activity, jlCode, next, null);
        idle();
        assertEquals(Arrays.asList("show:" + jlCode, "close:true:" + jlCode), next.ev);
        assertTrue(late.ev.isEmpty());
    }

    @Test
    public void splashFullScreenAndInterstitialReportShowAndClose() {
        GDTAdUtil gdt = GDTAdUtil.getInstance(activity);
        final List<String> dog = new ArrayList<>();
        DogUtil.IOnTimeout onTaskTimeout = new DogUtil.IOnTimeout() {
            @Override
            public void onTimeOut() {
                dog.add("timeout");
            }
        };
        FrameLayout container = new FrameLayout(activity);
        // Putting the container in the activity gives the splash view a parent that is attached to
        // a window.
        activity.setContentView(container);

        Rec splash = new Rec();
        gdt.loadSplashAd(activity, container, "kp-code", splash, new DogUtil(1000, onTaskTimeout));
        idle();
        assertEquals(Collections.singletonList("show:kp-code"), splash.ev);
        assertEquals(1, container.getChildCount());
        // Each tap runs the OnClickListener that SplashAD set, so onADClicked is called twice.
        container.getChildAt(0).performClick();
        container.getChildAt(0).performClick();
        // 4900 ms stays short of SplashAD.SHOW_MS (5000), so the dismiss runnable has not yet run;
        // the next 100 ms reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, splash.ev.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // clicks are summed and reported once, just before the close
        assertEquals(Arrays.asList("show:kp-code", "click:kp-code:2", "close:true:kp-code"), splash.ev);
        // The dismiss runnable removed the ad view before calling onADDismissed.
        assertEquals(0, container.getChildCount());

        Rec qp = new Rec();
        gdt.showQpAd(activity, "qp-code", qp, new DogUtil(1000, onTaskTimeout));
        Rec cp = new Rec();
        // Both loads are queued before idle() runs; UnifiedInterstitialAD posts the receive, the
        // open and the close as separate messages, and idle() runs them all.
        gdt.showCpAd(activity, "cp-code", cp, new DogUtil(1000, onTaskTimeout));
        idle();
        assertEquals(Arrays.asList("show:qp-code", "close:true:qp-code"), qp.ev);
        assertEquals(Arrays.asList("show:cp-code", "close:true:cp-code"), cp.ev);

        // every answered load cancelled the caller's task watchdog and its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(dog.isEmpty());
        assertEquals(3, splash.ev.size());
        assertEquals(2, qp.ev.size());
        assertEquals(2, cp.ev.size());
    }

    @Test
    public void releaseNativeExpressWithoutInstanceDoesNothing() throws Exception {
        setStatic(GDTAdUtil.class, "instance", null);
        // Passes if this returns without throwing when no GDTAdUtil has been made.
        GDTAdUtil.releaseNativeExpress();
    }

    private static void idle() {
        // idle() runs only messages due at the current fake time, including ones posted while it
        // runs; delayed messages need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        // setAccessible lets the private static fields be written; a null receiver in set()
        // addresses the static field.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Records what the ad library reports, in order. */
    private static class Rec implements AdPlayUtil.AdPlayStatus, IonShowAdStatus {
        /**
         * Each callback from either listener interface appends one string here, so the list keeps
         * the order in which the library reported events.
         */
        final List<String> ev = new ArrayList<>();

        @Override
        public void playShow(AdShowBean b) {
            ev.add("show:" + b.getCodeid());
        }

        @Override
        public void playSuccess(AdSuccessBean b) {
            // The type and click count are added so the tests also check which network answered
            // and how many clicks were counted.
            ev.add("success:" + b.getCodeid() + ":" + b.getType() + ":" + b.getClickCnt());
        }

        @Override
        public void playFailed(AdErrorBean b) {
            ev.add("failed:" + b.getCodeid() + ":" + b.getErrorCode());
        }

        @Override
        public void onAdShow(String codeid) {
            ev.add("show:" + codeid);
        }

        @Override
        public void onAdClick(String codeid, int clickTimes) {
            ev.add("click:" + codeid + ":" + clickTimes);
        }

        @Override
        public void onAdClose(boolean isReward, String codeid) {
            // isReward is kept in the string so the tests can tell a rewarded close from a plain
            // one.
            ev.add("close:" + isReward + ":" + codeid);
        }

        @Override
        public void onAdError(String codeid) {
            ev.add("error:" + codeid);
        }

        @Override
        public void onTimeOut(String codeid) {
            ev.add("timeout:" + codeid);
        }
    }
}
