/*
 * Grants VIP rights only when both the stored WeChat-login flag and the VIP flag are true.
 * RequestFailStausUtil clears both flags on status 3.
 */
package com.lz.localgamebkzs.utils;

import android.content.Context;

import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;

/**
 * 用户账号相关判断
 */
public class UserAccountUtil {

    /**
     * 已微信登录且是VIP
     */
    public static boolean canUseVip(Context context) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
        return sp.getIsWxLogin() && sp.getIsVip();
    }
}
