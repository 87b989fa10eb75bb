/*
 * Runs the action named by a ClickBean's method string, reading any parameters from its config
 * JSON text. click parses config once through parseConfig, which returns a non-null object on
 * every path, and then a switch picks one of five actions. The web actions go through openWebView.
 * Every launch except the VIP screen started for a result goes through startActivity, which adds
 * the new-task flag when the context is not an Activity. The WeChat customer-service action builds
 * its own IWXAPI and falls back to the class constants when config lacks corpId or url. Unknown
 * methods are only logged.
 */
package com.lz.localgamebkzs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lz.localgamebkzs.activity.CzVipActivity;
import com.lz.localgamebkzs.activity.FanKuiActivity;
import com.lz.localgamebkzs.activity.WebViewActivity;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 按 ClickBean 的 method 执行跳转：
 * czVip（充值VIP，请求码 1）、OpenFanKui（意见反馈）、WebView（网页，带设备id）、
 * WebViewWithoutParams（网页，地址不变）、OpenWxfk（微信客服）。
 * 参数在 config（JSON 字符串）里：url、corpId；微信客服的 config 没给时用本应用的客服设置。
 */
public class ClickUtil {

    private static final String TAG = "ClickUtil";

    /**
     * 打开充值VIP页面的请求码
     */
    public static final int REQUEST_CODE_CZVIP = 1;

    /**
     * WeChat app id used by openWxKeFu; FloatShowUtil copies it into its own constant, so both
     * classes register with the same value.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信客服的企业ID与客服链接，发布前与 WX_APP_ID 一同替换
     */
    public static final String WX_KEFU_CORP_ID = "YOUR_WECHAT_KEFU_CORP_ID";
    public static final String WX_KEFU_URL = "YOUR_WECHAT_KEFU_URL";

    public static void click(Context context, ClickBean clickBean) {
        if (context == null || clickBean == null) {
            return;
        }
        String method = clickBean.getMethod();
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // Config is parsed even for methods that read nothing from it. A missing or malformed
        // config becomes an empty object, so every JsonUtil lookup below falls back to its
        // default.
        JSONObject config = parseConfig(clickBean.getConfig());

        switch (method) {
            case "czVip": {
                Intent intent = new Intent(context, CzVipActivity.class);
                // Only an Activity can receive a result. From any other context the screen starts
                // without a request code, so no result comes back.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CZVIP);
                } else {
                    startActivity(context, intent);
                }
                break;
            }
            case "OpenFanKui": {
                startActivity(context, new Intent(context, FanKuiActivity.class));
                break;
            }
            case "WebView": {
                String url = JsonUtil.getStringInJson(config, "url", "");
                // A missing, null or empty url stops here and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // The device id is appended as a query parameter. For example, an address whose
                // query is a=1 ends up with a=1&deviceid=<stored id>.
                openWebView(context, addDeviceId(context, url));
                break;
            }
            case "WebViewWithoutParams": {
                String url = JsonUtil.getStringInJson(config, "url", "");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                openWebView(context, url);
                break;
            }
            case "OpenWxfk": {
                openWxKeFu(context, config);
                break;
            }
            default:
                Log.w(TAG, "未知的 method: " + method);
                break;
        }
    }

    /**
     * Returns an empty object for an empty string and also for text that fails to parse. The parse
     * error is logged rather than thrown.
     */
    private static JSONObject parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(config);
        } catch (Exception e) {
            Log.e(TAG, "config 不是 JSON: " + config);
            return new JSONObject();
        }
    }

    /**
     * 在地址后加上 deviceid 参数
     */
    private static String addDeviceId(Context context, String url) {
        String deviceId = SharedPreferencesUtil.getInstance(context).getDeviceId();
        // appendQueryParameter encodes the value and adds it after any existing query; it does not
        // replace an existing deviceid parameter.
        return Uri.parse(url).buildUpon().appendQueryParameter("deviceid", deviceId).build().toString();
    }

    private static void openWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        startActivity(context, intent);
    }

    /**
     * 打开微信客服
     */
    private static void openWxKeFu(Context context, JSONObject config) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        // Shows a toast and sends nothing when WeChat is not installed.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast(context, "您的设备未安装微信客户端");
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        // The defaults apply only when a key is missing or JSON null; an empty string in config is
        // passed to the request as is.
        req.corpId = JsonUtil.getStringInJson(config, "corpId", WX_KEFU_CORP_ID);
        req.url = JsonUtil.getStringInJson(config, "url", WX_KEFU_URL);
        api.sendReq(req);
    }

    private static void startActivity(Context context, Intent intent) {
        // A non-Activity context such as the application needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity; Activity contexts launch into their own task unchanged.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
