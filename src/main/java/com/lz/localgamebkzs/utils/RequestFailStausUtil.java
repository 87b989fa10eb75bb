/*
 * Parses a server reply as JSON for its status and msg fields. When status is 3 it clears the
 * stored WeChat-login and VIP flags. It then shows msg, URL-decoded, as a short toast, or shows a
 * fallback text when asked to. An empty or unparseable reply leaves status at -1 and msg empty, so
 * only the fallback toast can appear.
 */
package com.lz.localgamebkzs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lz.localgamebkzs.App;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * 处理服务器返回的错误状态：提示 msg；status 3（未登录）时清掉本地的登录与VIP标记
 */
public class RequestFailStausUtil {

    /**
     * 未登录
     */
    public static final int STATUS_NOT_LOGIN = 3;

    public static void handlerRequestErrorStatus(Context context, String result) {
        handlerRequestErrorStatus(context, result, false);
    }

    /**
     * @param showDefaultMsg true 时 msg 为空也提示“请求失败，请稍后重试”
     */
    public static void handlerRequestErrorStatus(Context context, String result, boolean showDefaultMsg) {
        // Falls back to the App instance when no context is given. ctx may still be null, which
        // the status-3 branch checks before touching preferences.
        Context ctx = context != null ? context : App.getInstance();
        int status = -1;
        String msg = "";
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                msg = JsonUtil.getStringInJson(jsonObject, "msg", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: {"status":3,"msg":""} with showDefaultMsg true clears both flags, then shows
        // the fallback text.
        if (status == STATUS_NOT_LOGIN && ctx != null) {
            SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(ctx);
            sp.setIsWxLogin(false);
            sp.setIsVip(false);
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(ctx, decode(msg));
        } else if (showDefaultMsg) {
            ToastUtils.showShortToast(ctx, "请求失败，请稍后重试");
        }
    }

    /**
     * Returns msg unchanged if decoding throws, for example on a malformed percent sequence.
     * URLDecoder also turns '+' into a space.
     */
    private static String decode(String msg) {
        try {
            return URLDecoder.decode(msg, "UTF-8");
        } catch (Exception e) {
            return msg;
        }
    }
}
