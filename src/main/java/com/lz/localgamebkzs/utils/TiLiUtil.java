/*
 * Tracks the remaining free uses for each scene in shared preferences, starting at TILI_COUNT when
 * nothing is stored yet. Logged-in VIPs bypass both the check and the deduction.
 */
package com.lz.localgamebkzs.utils;

import android.content.Context;

import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;

/**
 * 体力: 每个场景 (如 "tl_bk", "ts_ls") 有固定的免费次数, 用完后看视频 (clearTili) 恢复; 会员不受限制
 */
public class TiLiUtil {

    /**
     * 每个场景的免费次数
     */
    public static final int TILI_COUNT = 3;

    public static boolean hasTili(Context context, String scene) {
        if (UserAccountUtil.canUseVip(context)) {
            return true;
        }
        return SharedPreferencesUtil.getInstance(context).getTili(scene, TILI_COUNT) > 0;
    }

    /**
     * 用掉一次, 不低于 0; 会员不扣
     */
    public static void cutTili(Context context, String scene) {
        if (UserAccountUtil.canUseVip(context)) {
            return;
        }
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        int count = util.getTili(scene, TILI_COUNT);
        // Example: a stored 1 becomes 0, and a further call keeps it at 0 instead of going
        // negative.
        util.setTili(scene, Math.max(0, count - 1));
    }

    /**
     * 恢复为免费次数
     */
    public static void clearTili(Context context, String scene) {
        // Resets even for VIPs, since no VIP check comes before the write.
        SharedPreferencesUtil.getInstance(context).setTili(scene, TILI_COUNT);
    }
}
