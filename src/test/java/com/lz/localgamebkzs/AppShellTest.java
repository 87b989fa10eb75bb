package com.lz.localgamebkzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.activity.AccountActivity;
import com.lz.localgamebkzs.activity.CzVipActivity;
import com.lz.localgamebkzs.activity.FanKuiActivity;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.activity.WebViewActivity;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.fragment.FragmentMine;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/** The app shell (IndexActivity, its tabs, results, version check) and the shared utilities. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AppTestBase {

    private static final String FEEDBACK_URL = "https://app.example//miniapp/com/feedback.ashx";

    /** Posts through the app's HttpUtil; [0] body, [1] failed request's url, [2] "true" if answered on main. */
    private static String[] post(String url, Map<String, String> params) {
        final String[] out = new String[3];
        HttpUtil.getInstance().postFormRequest(RuntimeEnvironment.getApplication(), url, params, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) {
                        out[0] = result;
                        out[2] = String.valueOf(Looper.myLooper() == Looper.getMainLooper());
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        out[1] = request == null ? "" : request.url().toString();
                        out[2] = String.valueOf(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
        waitFor("an answer from " + url, () -> out[2] != null);
        return out;
    }

    private static Map<String, String> action(String action, String... kv) {
        Map<String, String> m = new HashMap<>();
        m.put("action", action);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static FragmentMine mine(IndexActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMine) return (FragmentMine) f;
        }
        throw new AssertionError("no FragmentMine");
    }

    private static ClickBean bean(String method, String url) {
        ClickBean b = new ClickBean();
        b.setMethod(method);
        if (url != null) b.setConfig("{\"url\":\"" + url + "\"}");
        return b;
    }

    @Test
    public void startsOnHomeAndAvatarOpensMine() {
        Activity activity = launchApp();
        assertTrue(activity instanceof IndexActivity);
        View decor = activity.getWindow().getDecorView();
        ViewPager pager = activity.findViewById(R.id.vp_index);
        assertEquals(IndexActivity.MENU_INDEX, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_menu_index).isSelected());
        assertNotNull(findShownText(decor, "快速答题"));

        activity.findViewById(R.id.ffl_user_head).performClick();
        idle(100);
        assertEquals(IndexActivity.MENU_MINE, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_menu_mine).isSelected());
        assertFalse(activity.findViewById(R.id.tv_menu_index).isSelected());
        assertNotNull(findShownText(mine((IndexActivity) activity).getView(), "立即登录"));
    }

    @Test
    public void httpUtilReachesServerThroughSettingAndFailuresReachMainThread() throws Exception {
        String[] ok = post(FEEDBACK_URL, action("addFeedback", "content", URLEncoder.encode("题目太少了", "UTF-8")));
        assertNull(ok[1]);
        assertEquals("true", ok[2]);
        assertTrue(ok[0], ok[0].contains("\"status\":0"));
        // the host app.example was replaced by lz.server, and deviceid was added
        assertEquals(Collections.singletonList("题目太少了"), server.getFeedback(deviceId()));

        System.setProperty("lz.server", "http://127.0.0.1:1");
        String[] failed = post(FEEDBACK_URL, action("addFeedback", "content", "x"));
        assertNull(failed[0]);
        assertEquals("true", failed[2]);
        assertTrue(failed[1], failed[1].startsWith("http://127.0.0.1:1/") && failed[1].endsWith("/miniapp/com/feedback.ashx"));
    }

    @Test
    public void requestErrorStatusClearsLoginOnlyForStatus3AndToasts() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(ctx);
        sp.setIsWxLogin(true);
        sp.setIsVip(true);

        // not logged in on the server: getUserVipInfo answers status 3 with a URL-encoded msg
        String notLoggedIn = post("https://app.example//miniapp/com/vip/vip.ashx", action("getUserVipInfo"))[0];
        String other = post(FEEDBACK_URL, action("addFeedback", "content", ""))[0];

        RequestFailStausUtil.handlerRequestErrorStatus(ctx, other);
        assertTrue(sp.getIsWxLogin());
        assertTrue(sp.getIsVip());
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        RequestFailStausUtil.handlerRequestErrorStatus(ctx, notLoggedIn);
        assertFalse(sp.getIsWxLogin());
        assertFalse(sp.getIsVip());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        RequestFailStausUtil.handlerRequestErrorStatus(ctx, "{\"status\":1,\"msg\":\"\"}");
        assertNull(ShadowToast.getTextOfLatestToast());
        RequestFailStausUtil.handlerRequestErrorStatus(ctx, "{\"status\":1,\"msg\":\"\"}", true);
        String general = ShadowToast.getTextOfLatestToast();
        assertNotNull(general);
        assertFalse(general.trim().isEmpty());
    }

    @Test
    public void clickUtilOpensEachScreen() {
        Activity activity = launchApp();
        ShadowActivity shadow = shadowOf(activity);

        ClickUtil.click(activity, bean("czVip", null));
        ShadowActivity.IntentForResult vip = shadow.getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(1, vip.requestCode);
        assertSame(vip.intent, shadow.getNextStartedActivity());

        ClickUtil.click(activity, bean("OpenFanKui", null));
        assertEquals(FanKuiActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        String page = "https://h5.example/help?from=app";
        ClickUtil.click(activity, bean("WebView", page));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        Uri uri = Uri.parse(url);
        assertEquals(deviceId(), uri.getQueryParameter("deviceid"));
        assertEquals("app", uri.getQueryParameter("from"));
        assertTrue(url, url.startsWith(page + "&"));
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView webView = shown.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        String asset = "file:///android_asset/yonghuxieyi.html";
        ClickUtil.click(activity, bean("WebViewWithoutParams", asset));
        Intent plain = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(asset, plain.getStringExtra("url"));

        ShadowToast.reset();
        ClickUtil.click(activity, bean("OpenWxfk", "https://work.weixin.qq.com/kfid/x"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("未安装微信"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void activityResultsRunPendingVipActionOnceAndDeleteAccount() {
        String[] login = post("https://app.example//webservice/account/WxLogin.ashx", action("wxLogin", "code", "c1"));
        assertTrue(login[0], login[0].contains("\"status\":0"));
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setIsWxLogin(true);
        IndexActivity activity = (IndexActivity) launchApp();
        ShadowActivity shadow = shadowOf(activity);

        final int[] runs = {0};
        activity.setmRunnableAfterBuyVip(() -> runs[0]++);
        Intent paid = new Intent().putExtra("paysuccess", true);
        ClickUtil.click(activity, bean("czVip", null));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ClickUtil.click(activity, bean("czVip", null));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, runs[0]);
        ClickUtil.click(activity, bean("czVip", null));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
        assertEquals(1, runs[0]);
        ClickUtil.click(activity, bean("czVip", null));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
        assertEquals(1, runs[0]);

        // Mine while logged in: the server's nickname is shown; the profile row opens AccountActivity
        activity.findViewById(R.id.tv_menu_mine).performClick();
        View mineView = mine(activity).getView();
        TextView nickname = mineView.findViewById(R.id.tv_nickname);
        waitFor("the nickname", () -> nickname.getText().toString().startsWith("微信用户"));
        assertNotNull(findShownText(mineView, "退出登录"));
        mineView.findViewById(R.id.fl_grzl).performClick();
        ShadowActivity.IntentForResult account = shadow.getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals(0, account.requestCode);

        shadow.receiveResult(account.intent, Activity.RESULT_OK, null);
        assertEquals("未登录", nickname.getText().toString());
        assertNotNull(findShownText(mineView, "立即登录"));
        assertFalse(SharedPreferencesUtil.getInstance(activity).getIsWxLogin());
    }

    @Test
    public void versionCheckShowsMessageOncePerRunAndBackClosesFloatFirst() {
        server.setVersion(2, "有新版本");
        try {
            IndexActivity activity = (IndexActivity) launchApp();
            waitFor("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("有新版本", shadowOf(dialog).getMessage().toString());
            assertFalse(activity.isCanVercheck());
            assertEquals("1", activity.getmStringShow_pay_confirm());
            assertTrue(activity.getmStringShareInfo(), activity.getmStringShareInfo().contains("url"));
            dialog.dismiss();

            // the Mine page asks too, but only the first ask of a run reaches the server
            activity.findViewById(R.id.tv_menu_mine).performClick();
            activity.versionCheck();
            idle(600);
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(dialog.isShowing());

            FrameLayout flFloat = activity.findViewById(R.id.fl_float);
            assertSame(flFloat, activity.getmFrameFloat());
            flFloat.addView(new TextView(activity));
            flFloat.setVisibility(View.VISIBLE);
            activity.onBackPressed();
            assertEquals(View.GONE, flFloat.getVisibility());
            assertEquals(0, flFloat.getChildCount());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            server.setVersion(1, "");
        }
    }
}
