/*
 * Drives the app's main screen under Robolectric through several flows: the home tab's locked
 * entries, the quick-quiz stamina gate, the LockUtil and TiLiUtil rules called directly, and the
 * Mine tab's WeChat login, logout and account deletion. Each test starts from a freshly launched
 * IndexActivity. It reads outcomes from the intents ShadowActivity records, the shared float
 * FrameLayout, SharedPreferencesUtil flags and the test server's records. Repeated taps on one
 * view are separated by advancing the main looper clock, and asynchronous server answers are
 * awaited with waitFor instead of a fixed idle.
 */
package com.lz.localgamebkzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.activity.AccountActivity;
import com.lz.localgamebkzs.activity.CzVipActivity;
import com.lz.localgamebkzs.activity.DaTiActivity;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.bean.LockPointBean;
import com.lz.localgamebkzs.fragment.FragmentMine;
import com.lz.localgamebkzs.interfac.IUnlockSuccess;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.LockUtil;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.lz.localgamebkzs.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home, challenge and mine tabs (locks, stamina, floats, login, account). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {

    /**
     * Casts whatever launchApp returns, so a launch that does not end on IndexActivity fails here
     * with a ClassCastException.
     */
    private static IndexActivity index() {
        return (IndexActivity) launchApp();
    }

    /** Moves the clock past AntiShake's window, so the next tap on the same view counts. */
    private static void pastAntiShake() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * The id must belong to the layout currently inflated into the float container; otherwise
     * findViewById yields null and the chain throws a NullPointerException instead of a readable
     * assertion.
     */
    private static String floatText(IndexActivity a, int id) {
        return ((TextView) a.getmFrameFloat().findViewById(id)).getText().toString();
    }

    /**
     * The message on the null check makes a missing start fail clearly, before getComponent would
     * throw on a null intent.
     */
    private static void assertDaTi(Intent started, String mtype) {
        assertNotNull("DaTiActivity started", started);
        assertEquals(DaTiActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mtype, started.getStringExtra("mtype"));
    }

    /**
     * Only fragments already attached count, so the Mine tab must have been selected (selectPage)
     * before this is called; the first FragmentMine found supplies the view.
     */
    private static View mine(IndexActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMine) return f.getView();
        }
        throw new AssertionError("no FragmentMine");
    }

    private static String mineText(IndexActivity a, int id) {
        return ((TextView) mine(a).findViewById(id)).getText().toString();
    }

    /** WeChat hands its auth answer to the app's WXEntryActivity. */
    private static void wxAuthAnswer(String code) {
        // An explicit intent and setup() give a fully created entry activity, just as WeChat would
        // launch it. A successful SendAuth response carrying the given code is then fed to onResp.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        wx.onResp(resp);
        // The entry activity finishes only once the app's login call has answered, so waiting on
        // isFinishing keeps callers from checking login state too early.
        waitFor("the app's wxLogin answer", wx::isFinishing);
    }

    @Test
    public void homeLocksOpenFloatsAndUnlockByAdOrVip() {
        IndexActivity a = index();
        ShadowActivity sa = shadowOf(a);
        FrameLayout fl = a.getmFrameFloat();
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(a);

        // "wx" (locktype 1): badge shown, tap opens the unlock float, the ad lifts the lock
        View badgeWx = ((LinearLayout) a.findViewById(R.id.index_fl_wx)).getChildAt(2);
        // Child 2 of the wx frame is the lock badge; while it is visible the scene is still
        // locked.
        assertEquals(View.VISIBLE, badgeWx.getVisibility());
        a.findViewById(R.id.index_fl_wx).performClick();
        assertEquals(View.VISIBLE, fl.getVisibility());
        // The first tap on a locked entry only inflates the unlock float, so no activity has been
        // recorded yet.
        assertNull("locked: nothing enters yet", sa.getNextStartedActivity());
        assertEquals("看视频解锁", floatText(a, R.id.tv_float_btn1));
        a.getmFrameFloat().findViewById(R.id.tv_float_btn1).performClick();
        // The short idle lets the ad callback run on the main looper; that callback both stores
        // the unlock flag and starts DaTiActivity with "wx".
        idle(100);
        assertDaTi(sa.getNextStartedActivity(), "wx");
        assertTrue(sp.getUnLock("wx"));
        assertEquals(View.INVISIBLE, badgeWx.getVisibility());
        assertEquals(View.GONE, fl.getVisibility());

        // "hx" (locktype 2, vipOnly on home): only the VIP offer; nothing enters before the purchase
        a.findViewById(R.id.index_fl_hx).performClick();
        assertEquals("会员专享", floatText(a, R.id.tv_float_title));
        assertEquals(View.GONE, fl.findViewById(R.id.tv_float_btn2).getVisibility());
        assertEquals("开通会员", floatText(a, R.id.tv_float_btn1));
        fl.findViewById(R.id.tv_float_btn1).performClick();
        ShadowActivity.IntentForResult vip = sa.getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        // The VIP page is started for result with request code 1, and the receiveResult calls
        // below must reuse that same intent.
        assertEquals(1, vip.requestCode);
        // ShadowActivity also lists a start-for-result among plain starts, so this consumes that
        // entry; the null check on the next line then sees only new starts.
        assertEquals(vip.intent.getComponent(), sa.getNextStartedActivity().getComponent());
        assertNull("nothing enters before the purchase", sa.getNextStartedActivity());
        assertFalse(sp.getUnLock("hx"));

        // the purchase ends: the waiting entry runs once
        sa.receiveResult(vip.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        // Delivering RESULT_OK with paysuccess true makes IndexActivity run the entry that was
        // waiting on the purchase.
        assertDaTi(sa.getNextStartedActivity(), "hx");
        assertTrue(sp.getUnLock("hx"));
        assertEquals(View.GONE, fl.getVisibility());
        // A second identical result starts nothing, which shows the waiting entry is cleared after
        // its first run.
        sa.receiveResult(vip.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertNull("runs only once", sa.getNextStartedActivity());
    }

    @Test
    public void quickQuizNeedsStaminaAndAnAdRestoresIt() {
        IndexActivity a = index();
        ShadowActivity sa = shadowOf(a);
        View btn = a.findViewById(R.id.btn_ksdt);

        // With full stamina the first tap goes straight into the quiz.
        btn.performClick();
        assertDaTi(sa.getNextStartedActivity(), "bk");
        assertEquals(View.GONE, a.getmFrameFloat().getVisibility());

        // Drains every point stored under "tl_bk", the stamina key that this button checks.
        for (int i = 0; i < TiLiUtil.TILI_COUNT; i++) TiLiUtil.cutTili(a, "tl_bk");
        // The next tap is on the same button, so the clock must first pass the anti-shake window
        // or the tap is dropped.
        pastAntiShake();
        btn.performClick();
        assertNull(sa.getNextStartedActivity());
        assertEquals(View.VISIBLE, a.getmFrameFloat().getVisibility());
        assertEquals("体力不足", floatText(a, R.id.tv_float_title));
        assertEquals("看视频领体力", floatText(a, R.id.tv_float_btn1));

        a.getmFrameFloat().findViewById(R.id.tv_float_btn1).performClick();
        idle(100);
        assertDaTi(sa.getNextStartedActivity(), "bk");
        assertTrue(TiLiUtil.hasTili(a, "tl_bk"));
        assertEquals(View.GONE, a.getmFrameFloat().getVisibility());
        String dev = deviceId();
        // The ad reward is reported to the server asynchronously; a recorded action beginning
        // "tili_tl_bk," for this device proves it arrived.
        waitFor("ad action on the server", () -> {
            for (String s : server.getAdActions(dev)) if (s.startsWith("tili_tl_bk,")) return true;
            return false;
        });
    }

    @Test
    public void lockAndStaminaRules() {
        IndexActivity a = index();
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(a);
        // Each row pairs a scene key with its expected locktype string. Locktype "0" scenes report
        // unlocked at once, while types "1" and "2" stay locked until a flag is stored.
        String[][] table = {{"ls", "0"}, {"cs", "0"}, {"zm", "0"}, {"bk", "0"}, {"wx", "1"}, {"zr", "1"},
                {"wl", "1"}, {"gs", "1"}, {"yd", "1"}, {"js", "1"}, {"hx", "2"}, {"tw", "2"}, {"yy", "2"}, {"jk", "2"}};
        for (String[] row : table) {
            LockPointBean b = LockUtil.checkUnLockStatus(row[0]);
            assertEquals(row[0], row[1], b.getLocktype());
            assertEquals(row[0], "0".equals(row[1]), b.isUnlock());
        }
        // A stored flag flips isUnlock to true while the scene's locktype stays the same.
        sp.setUnLock("yd", true);
        assertTrue(LockUtil.checkUnLockStatus("yd").isUnlock());

        // unlock results per lock, offer and button: {type, vipOnly, button, result}
        final List<Integer> got = new ArrayList<>();
        IUnlockSuccess rec = new IUnlockSuccess() {
            @Override
            public void onSuccess(int type) {
                got.add(type);
            }
        };
        FrameLayout fl = a.getmFrameFloat();
        // Each row holds {scene, vipOnly, button (-1 means no tap), expected callback type}. For
        // example, "ls" with locktype 0 calls back 0 with no float; "wx" gives 1 on the first
        // button and 3 on the second; "jk" without vipOnly gives 5 on the second button.
        Object[][] cases = {{"ls", true, -1, 0}, {"wx", true, 0, 1}, {"wx", true, 1, 3},
                {"hx", true, 0, 2}, {"jk", false, 0, 2}, {"jk", false, 1, 5}};
        for (Object[] c : cases) {
            got.clear();
            LockUtil.unLockScene(a, fl, LockUtil.checkUnLockStatus((String) c[0]), (Boolean) c[1], rec);
            int btn = (Integer) c[2];
            if (btn >= 0) {
                // For a float case the callback must not fire before the tap.
                assertTrue(got.isEmpty());
                fl.findViewById(btn == 0 ? R.id.tv_float_btn1 : R.id.tv_float_btn2).performClick();
                idle(50);
            }
            // The expected value is compared with the first callback type, or with null if none
            // arrived.
            assertEquals(c[0] + "/" + btn, c[3], got.isEmpty() ? null : got.get(0));
            // Empties and hides the shared float so the next case inflates into a clean container.
            fl.removeAllViews();
            fl.setVisibility(View.GONE);
        }

        // stamina: counts down, not below 0, clearTili restores
        String s = "tl_ls";
        // Every one of the TILI_COUNT cuts happens while stamina remains, so the count goes from
        // TILI_COUNT down to 0.
        for (int i = 0; i < TiLiUtil.TILI_COUNT; i++) {
            assertTrue(TiLiUtil.hasTili(a, s));
            TiLiUtil.cutTili(a, s);
        }
        assertFalse(TiLiUtil.hasTili(a, s));
        // A cut at zero stays at 0 rather than going negative, checked through getTili with
        // TILI_COUNT as the default.
        TiLiUtil.cutTili(a, s);
        assertEquals(0, sp.getTili(s, TiLiUtil.TILI_COUNT));
        TiLiUtil.clearTili(a, s);
        assertEquals(TiLiUtil.TILI_COUNT, sp.getTili(s, TiLiUtil.TILI_COUNT));

        // VIP means logged in and the VIP flag: always stamina, locks open at once with 4
        TiLiUtil.clearTili(a, s);
        for (int i = 0; i < TiLiUtil.TILI_COUNT; i++) TiLiUtil.cutTili(a, s);
        sp.setIsVip(true);
        assertFalse("VIP flag without login", TiLiUtil.hasTili(a, s));
        sp.setIsWxLogin(true);
        assertTrue(TiLiUtil.hasTili(a, s));
        got.clear();
        // With both login and the VIP flag, unLockScene calls back type 4 at once and leaves the
        // float hidden.
        LockUtil.unLockScene(a, fl, LockUtil.checkUnLockStatus("tw"), true, rec);
        assertEquals(Integer.valueOf(4), got.get(0));
        assertEquals(View.GONE, fl.getVisibility());
    }

    @Test
    public void mineLoginThroughWeChatAndLogout() {
        IndexActivity a = index();
        // The idle lets FragmentMine build its view before mine() searches for it.
        a.selectPage(IndexActivity.MENU_MINE);
        idle(100);
        assertEquals("意见反馈", mineText(a, R.id.tv_yjfk_title));
        assertEquals("未登录", mineText(a, R.id.tv_nickname));
        View loginBtn = mine(a).findViewById(R.id.tv_login_logout_btn);

        // Without the agreement box ticked, the button only shows a toast and registers no login
        // callback.
        loginBtn.performClick();
        assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(a.getiOnWxLoginOrBind());

        mine(a).findViewById(R.id.cb_xieyi).performClick();
        // A fake com.tencent.mm package satisfies the app's check for an installed WeChat.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wechat);
        pastAntiShake();
        loginBtn.performClick();
        assertNotNull("login callback registered", a.getiOnWxLoginOrBind());
        // The auth request goes to an activity in WeChat's package; Robolectric only records it.
        Intent toWx = shadowOf(a).getNextStartedActivity();
        assertEquals("auth request sent to WeChat", "com.tencent.mm", toWx.getComponent().getPackageName());

        String dev = deviceId();
        // Marking the device VIP before login means the login answer carries a VIP expiry for Mine
        // to show.
        server.setVip(dev, true);
        wxAuthAnswer("auth-code");
        // The default nickname is the prefix plus the last four characters of the device id; an id
        // ending in "9f3c" gives the prefix followed by "9f3c".
        String nick = "微信用户" + dev.substring(dev.length() - 4);
        waitFor("nickname on Mine", () -> nick.equals(mineText(a, R.id.tv_nickname)));
        waitFor("VIP expiry on Mine", () -> mineText(a, R.id.mTextVipInfo).endsWith("到期"));
        assertTrue(server.isLoggedIn(dev));
        assertEquals("退出登录", mineText(a, R.id.tv_login_logout_btn));

        pastAntiShake();
        // Once logged in, the same button logs out.
        loginBtn.performClick();
        waitFor("logged out", () -> "未登录".equals(mineText(a, R.id.tv_nickname)));
        assertFalse(server.isLoggedIn(dev));
        assertEquals("立即登录", mineText(a, R.id.tv_login_logout_btn));
    }

    @Test
    public void accountDeletionLogsOut() {
        IndexActivity a = index();
        ShadowActivity sa = shadowOf(a);
        String dev = deviceId();
        // Logs in through WXEntryActivity directly, without the Mine button or a WeChat install.
        wxAuthAnswer("auth-code");
        waitFor("login", () -> server.isLoggedIn(dev));
        idle(100);
        a.selectPage(IndexActivity.MENU_MINE);
        String nick = "微信用户" + dev.substring(dev.length() - 4);
        waitFor("nickname on Mine", () -> nick.equals(mineText(a, R.id.tv_nickname)));
        // This device was never marked VIP, so Mine shows the upgrade prompt.
        waitFor("non-VIP text", () -> "升级尊享专属权益".equals(mineText(a, R.id.mTextVipInfo)));

        mine(a).findViewById(R.id.fl_grzl).performClick();
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), req.intent.getComponent().getClassName());
        // The personal-data frame opens AccountActivity for result with request code 0.
        assertEquals(0, req.requestCode);

        // Robolectric only records starts, so the account screen is built from the captured
        // intent.
        AccountActivity acc = Robolectric.buildActivity(AccountActivity.class, req.intent).setup().get();
        waitFor("nickname on AccountActivity",
                () -> nick.equals(((TextView) acc.findViewById(R.id.tv_nickname)).getText().toString()));
        acc.findViewById(R.id.tv_zhuxiao).performClick();
        waitFor("account deleted", acc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(acc).getResultCode());
        assertFalse(server.isLoggedIn(dev));

        // The result is handed back by hand; IndexActivity then shows the logged-out state and
        // clears the stored login flag.
        sa.receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals("未登录", mineText(a, R.id.tv_nickname));
        assertFalse(SharedPreferencesUtil.getInstance(a).getIsWxLogin());
    }
}
