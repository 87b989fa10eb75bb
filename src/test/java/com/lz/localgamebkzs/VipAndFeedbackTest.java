/*
 * Exercises the VIP purchase page and the feedback screen under Robolectric. Screens are opened
 * through ClickUtil.click with a ClickBean method name, and each recorded start is then built from
 * its captured intent. WeChat's side is simulated in three ways: a fake installed package, a
 * ContentProvider on the SDK's authority, and SendAuth or PayResp answers fed to the app's entry
 * activities. openVip stores the start-for-result in vipRequest, so the pay test can route
 * CzVipActivity's result back to IndexActivity. Taps go through click, which drains the main
 * looper, and later advances the clock before a view is tapped again.
 */
package com.lz.localgamebkzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamebkzs.activity.CzVipActivity;
import com.lz.localgamebkzs.activity.FanKuiActivity;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.interfac.IOnPaySuccess;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.wxapi.WXEntryActivity;
import com.lz.localgamebkzs.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The VIP page (wares, selection, login, confirmed WeChat order, pay result) and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class VipAndFeedbackTest extends AppTestBase {

    /**
     * The stroke colour of the selected ware frame; comparisons use the raw ARGB int.
     */
    private static final int HIGHLIGHT = Color.parseColor("#ed814c");
    /**
     * The toast the VIP page shows when WeChat is not installed.
     */
    private static final String NO_WX = "您的设备未安装微信客户端";

    /**
     * Set by openVip and later used with receiveResult, which needs the exact intent that was
     * started for result.
     */
    private ShadowActivity.IntentForResult vipRequest;

    @Test
    public void vipPageListsWaresMovesSelectionAndLoggedOutUserLogsInThroughFloat() {
        IndexActivity index = (IndexActivity) launchApp();
        CzVipActivity vip = openVip(index);

        // Rows hold {name, price, old price, tag}, where a null tag means hidden. The ids rows
        // hold {frame, name, price, old price, tag}.
        String[][] want = {{"月度会员", "6", "¥ 12", null}, {"年度会员", "30", "¥ 72", "推荐"}, {"永久会员", "68", "¥ 128", "超值"}};
        int[][] ids = {
                {R.id.fl_cz1, R.id.tv_name_cz1, R.id.tv_price_cz1, R.id.tv_old_price_cz1, R.id.tv_des_cz1},
                {R.id.fl_cz2, R.id.tv_name_cz2, R.id.tv_price_cz2, R.id.tv_old_price_cz2, R.id.tv_des_cz2},
                {R.id.fl_cz3, R.id.tv_name_cz3, R.id.tv_price_cz3, R.id.tv_old_price_cz3, R.id.tv_des_cz3}};
        for (int i = 0; i < 3; i++) {
            assertTrue(vip.findViewById(ids[i][0]).isShown());
            // The ids column is k + 1 because column 0 holds the frame, not a text.
            for (int k = 0; k < 3; k++) assertEquals(want[i][k], text(vip, ids[i][k + 1]));
            TextView tag = vip.findViewById(ids[i][4]);
            if (want[i][3] == null) {
                assertEquals("an empty tag is hidden", View.INVISIBLE, tag.getVisibility());
            } else {
                assertEquals(want[i][3], tag.getText().toString());
                assertTrue(tag.isShown());
            }
        }
        assertEquals("立即开通享受权益", text(vip, R.id.tv_vip_info));

        // the first ware starts selected; tapping the second moves the highlighted frame
        assertEquals(HIGHLIGHT, stroke(vip, R.id.fl_cz1));
        assertNotEquals(HIGHLIGHT, stroke(vip, R.id.fl_cz2));
        click(vip, R.id.fl_cz2);
        assertEquals(HIGHLIGHT, stroke(vip, R.id.fl_cz2));
        assertNotEquals(HIGHLIGHT, stroke(vip, R.id.fl_cz1));
        assertNotEquals(HIGHLIGHT, stroke(vip, R.id.fl_cz3));

        // without WeChat on the phone: only a toast
        View flFloat = vip.findViewById(R.id.fl_float);
        // WeChat is not installed yet in this test, so buying stops at the toast.
        click(vip, R.id.fl_lijikaitong);
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        assertFalse(flFloat.isShown());

        // WeChat installed, logged out: the login float, not an order
        installWeChat();
        // The same buy button is tapped again, so the anti-shake window must pass first.
        later();
        click(vip, R.id.fl_lijikaitong);
        assertTrue(flFloat.isShown());
        assertEquals("请先登录", text(vip, R.id.tv_float_title));
        assertEquals("微信登录", text(vip, R.id.tv_float_btn1));
        assertNull(index.getiOnPaySuccess());

        // "微信登录" registers the page's login callback; WeChat's answer then logs in and refreshes the VIP info
        click(vip, R.id.tv_float_btn1);
        assertNotNull(index.getiOnWxLoginOrBind());
        // Marking the device VIP on the server before login lets the refreshed page show an
        // expiry.
        server.setVip(deviceId(), true);
        wxLogin("code-float");
        waitFor("VIP info after login", () -> text(vip, R.id.tv_vip_info).startsWith("VIP到期: 2"));
        assertFalse("the float closes after login", flFloat.isShown());
        // The float is emptied, not only hidden.
        assertEquals(0, ((android.view.ViewGroup) flFloat).getChildCount());
        assertTrue(SharedPreferencesUtil.getInstance(vip).getIsVip());
    }

    @Test
    public void kefuButtonAsksWeChatForTheAppsCustomerServiceChat() {
        CzVipActivity vip = openVip(launchApp());
        installWeChat();
        // Registers the stub provider under the authority the SDK queries, so the customer-service
        // call lands in WeChatProvider.query.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        click(vip, R.id.iv_kefu);
        assertEquals("/openCustomerServiceChat", WeChatProvider.uri.getPath());
        // The selection args must carry the app id, corp id and service URL from ClickUtil, in
        // that order.
        assertEquals(Arrays.asList(ClickUtil.WX_APP_ID, ClickUtil.WX_KEFU_CORP_ID, ClickUtil.WX_KEFU_URL),
                Arrays.asList(WeChatProvider.args));
    }

    /** WeChat's side of the SDK's provider queries (test only): keeps the last one. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static fields let the test read the last query without a reference to the instance
         * Robolectric creates.
         */
        static Uri uri;
        static String[] args;

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            uri = u;
            args = selectionArgs;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues values) { return null; }
        @Override public int delete(Uri u, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void confirmedOrderRegistersPaymentAndPayResultReachesCaller() {
        IndexActivity index = (IndexActivity) launchApp();
        // A show_pay_confirm value of "1" from the app config makes the VIP page show the
        // agreement and confirm area checked below.
        waitFor("app config", () -> "1".equals(index.getmStringShow_pay_confirm()));
        installWeChat();
        wxLogin("code-pay");
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(index);
        assertTrue(prefs.getIsWxLogin());

        CzVipActivity vip = openVip(index);
        assertTrue(vip.findViewById(R.id.ll_need_confirm_area).isShown());
        assertEquals(View.GONE, vip.findViewById(R.id.ll_not_confirm_area).getVisibility());
        View flFloat = vip.findViewById(R.id.fl_float);
        // Selects the second ware, so the confirm message must name it with its price of 30.
        click(vip, R.id.fl_cz2);

        // agreement not ticked
        click(vip, R.id.fl_lijikaitong);
        assertEquals("请先同意会员服务协议", ShadowToast.getTextOfLatestToast());
        assertFalse(flFloat.isShown());

        // Ticking the agreement sets a drawable on the check image.
        click(vip, R.id.fl_check_box);
        assertNotNull(((ImageView) vip.findViewById(R.id.iv_check_box)).getDrawable());

        // ticked: the confirm float names the selected ware; cancel sends nothing
        later();
        click(vip, R.id.fl_lijikaitong);
        assertTrue(flFloat.isShown());
        assertEquals("确认订单", text(vip, R.id.tv_float_title));
        String msg = text(vip, R.id.tv_float_msg);
        assertTrue(msg, msg.contains("年度会员") && msg.contains("¥30"));
        assertEquals("确认支付", text(vip, R.id.tv_float_btn1));
        assertEquals("取消", text(vip, R.id.tv_float_btn2));
        click(vip, R.id.tv_float_btn2);
        assertFalse(flFloat.isShown());
        // The idle gives any order request time to answer; a null pay callback shows that cancel
        // sent nothing.
        idle(800);
        assertNull(index.getiOnPaySuccess());

        // confirm: createOrder answered, PayReq handed to the SDK, the pay callback registered
        confirmOrder(vip, flFloat);
        // The createOrder answer is what registers the pay callback on IndexActivity.
        waitFor("createOrder answer", () -> index.getiOnPaySuccess() != null);
        final IOnPaySuccess first = index.getiOnPaySuccess();

        // within 3 s of the answer a second confirm sends no order; after that it does
        confirmOrder(vip, flFloat);
        idle(800);
        assertSame(first, index.getiOnPaySuccess());
        // Advancing 3000 ms lets the third confirm pass the 3 s guard that blocked the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        confirmOrder(vip, flFloat);
        waitFor("second createOrder answer", () -> index.getiOnPaySuccess() != null && index.getiOnPaySuccess() != first);

        // a failed payment: a toast, no VIP, the page stays
        PayResp resp = new PayResp();
        // ERR_COMM counts as a failure, so the callback stays in place for a retry.
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        payEntry().onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getIsVip());
        assertFalse(vip.isFinishing());
        assertNotNull(index.getiOnPaySuccess());

        // a paid order: VIP locally, paysuccess back to IndexActivity, which runs its pending action
        final boolean[] ran = {false};
        // The pending runnable stands for the entry IndexActivity runs after a purchase.
        index.setmRunnableAfterBuyVip(() -> ran[0] = true);
        resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        payEntry().onResp(resp);
        assertTrue(prefs.getIsVip());
        assertEquals("VIP升级成功，已开启无限畅玩", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        Intent result = shadowOf(vip).getResultIntent();
        assertTrue(result.getBooleanExtra("paysuccess", false));
        assertNull("the pay callback is used once", index.getiOnPaySuccess());
        assertFalse("only a test makes the server's user VIP", server.isVip(deviceId()));
        // Routing CzVipActivity's result to IndexActivity by hand makes it run the pending
        // runnable.
        shadowOf(index).receiveResult(vipRequest.intent, Activity.RESULT_OK, result);
        assertTrue(ran[0]);
    }

    @Test
    public void feedbackCountsTextColoursButtonAndSendsTrimmedText() {
        Activity index = launchApp();
        ClickBean bean = new ClickBean();
        // "OpenFanKui" is the ClickUtil method that starts the feedback screen.
        bean.setMethod("OpenFanKui");
        ClickUtil.click(index, bean);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(FanKuiActivity.class.getName(), intent.getComponent().getClassName());
        FanKuiActivity fk = Robolectric.buildActivity(FanKuiActivity.class, intent).setup().get();
        EditText et = fk.findViewById(R.id.et_fankui);
        // The upload button is filled grey while sending is refused and blue once there is text to
        // send.
        int grey = Color.parseColor("#8897AD"), blue = Color.parseColor("#234575");

        assertEquals("0", text(fk, R.id.tv_text_length));
        assertEquals(grey, fill(fk, R.id.tv_upload));

        // spaces count, but the button stays grey and sending is refused
        et.setText("   ");
        assertEquals("3", text(fk, R.id.tv_text_length));
        assertEquals(grey, fill(fk, R.id.tv_upload));
        click(fk, R.id.tv_upload);
        assertEquals("意见和建议不能为空", ShadowToast.getTextOfLatestToast());
        // The idle gives a stray request time to reach the server before its feedback list is
        // checked as empty.
        idle(500);
        assertTrue(server.getFeedback(deviceId()).isEmpty());
        assertFalse(fk.isFinishing());

        String typed = " 第3关答案有误 ";
        et.setText(typed);
        // The counter shows the raw length: one space, seven characters and another space give 9,
        // while the server later receives the trimmed 7-character text.
        assertEquals(String.valueOf(typed.length()), text(fk, R.id.tv_text_length));
        assertEquals(blue, fill(fk, R.id.tv_upload));
        et.setText("");
        assertEquals("0", text(fk, R.id.tv_text_length));
        assertEquals(grey, fill(fk, R.id.tv_upload));
        et.setText(typed);

        later();
        click(fk, R.id.tv_upload);
        waitFor("feedback answer", fk::isFinishing);
        assertEquals(Collections.singletonList("第3关答案有误"), server.getFeedback(deviceId()));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** IndexActivity opens the VIP page through ClickUtil "czVip" for result 1; the wares arrive from the server. */
    private CzVipActivity openVip(Activity index) {
        ClickBean bean = new ClickBean();
        bean.setMethod("czVip");
        ClickUtil.click(index, bean);
        // Kept in the field so the pay test can answer this exact request.
        vipRequest = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(1, vipRequest.requestCode);
        assertEquals(CzVipActivity.class.getName(), vipRequest.intent.getComponent().getClassName());
        CzVipActivity vip = Robolectric.buildActivity(CzVipActivity.class, vipRequest.intent).setup().get();
        // The third ware's name being filled shows that the server's ware list has been applied to
        // the page.
        waitFor("VIP wares", () -> text(vip, R.id.tv_name_cz3).length() > 0);
        return vip;
    }

    private static void confirmOrder(Activity vip, View flFloat) {
        // Waits first because the buy button is pressed repeatedly, then confirms; the float must
        // close after the confirm tap.
        later();
        click(vip, R.id.fl_lijikaitong);
        assertTrue(flFloat.isShown());
        click(vip, R.id.tv_float_btn1);
        assertFalse(flFloat.isShown());
    }

    /** WeChat's answer to the login request, as WeChat hands it to WXEntryActivity. */
    private static void wxLogin(String code) {
        // Waits for both the server-side login and the entry activity finishing, so stored login
        // state is settled.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        waitFor("wxLogin answer", () -> server.isLoggedIn(deviceId()) && entry.isFinishing());
    }

    private static WXPayEntryActivity payEntry() {
        // A fresh entry activity is built for each pay answer.
        return Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // Installs on the application's package manager, so the fake WeChat is visible to every
        // activity in the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view without a handler
        // fails here; the idle then runs any posted work.
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock past AntiShake's window before tapping the same view again. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int stroke(Activity a, int id) {
        // Reads the stroke colour through Robolectric's shadow of the background GradientDrawable.
        ShadowGradientDrawable bg = Shadow.extract(a.findViewById(id).getBackground());
        return bg.getStrokeColor();
    }

    private static int fill(Activity a, int id) {
        // The background must be a GradientDrawable with a solid colour; its default colour is the
        // fill the feedback tests compare.
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }
}
