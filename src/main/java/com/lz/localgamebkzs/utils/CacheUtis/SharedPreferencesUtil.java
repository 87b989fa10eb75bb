/*
 * Wraps one private SharedPreferences file, with fixed keys for the login flag, VIP flag and
 * device id. Unlock and stamina entries use prefixed keys per type or scene. Writes use apply(),
 * so reads see new values at once while the disk write runs in the background. The singleton is
 * tied to an application context and is rebuilt if a different one is passed.
 */
package com.lz.localgamebkzs.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lz.localgamebkzs.App;

import java.util.UUID;

/**
 * 本地缓存（一个 SharedPreferences 文件）：登录与VIP标记、解锁状态、体力次数、设备id。
 */
public class SharedPreferencesUtil {

    /**
     * Changing this file name starts a new file, and all stored values would no longer be read.
     */
    private static final String SP_NAME = "lz_localgamebkzs";

    private static final String KEY_IS_WX_LOGIN = "is_wx_login";
    private static final String KEY_IS_VIP = "is_vip";
    /**
     * The key is built as prefix plus type, so type "js" is stored under unlock_js.
     */
    private static final String KEY_UNLOCK_PREFIX = "unlock_";
    /**
     * For example, scene "tl_bk" is stored under tili_tl_bk.
     */
    private static final String KEY_TILI_PREFIX = "tili_";
    private static final String KEY_DEVICE_ID = "device_id";

    private static SharedPreferencesUtil instance;

    /**
     * Kept only so getInstance can tell whether the application context has changed.
     */
    private final Context mContext;
    private final SharedPreferences mSp;

    private SharedPreferencesUtil(Context appContext) {
        mContext = appContext;
        mSp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Prefers the application context of the argument, then the argument itself, then
     * App.getInstance() when the argument is null.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
        }
        if (appContext == null) {
            appContext = App.getInstance();
        }
        // 应用上下文变了（例如重新创建了 Application）时重新取
        if (instance == null || (appContext != null && instance.mContext != appContext)) {
            instance = new SharedPreferencesUtil(appContext);
        }
        return instance;
    }

    public boolean getIsWxLogin() {
        return mSp.getBoolean(KEY_IS_WX_LOGIN, false);
    }

    public void setIsWxLogin(boolean isWxLogin) {
        mSp.edit().putBoolean(KEY_IS_WX_LOGIN, isWxLogin).apply();
    }

    public boolean getIsVip() {
        return mSp.getBoolean(KEY_IS_VIP, false);
    }

    public void setIsVip(boolean isVip) {
        mSp.edit().putBoolean(KEY_IS_VIP, isVip).apply();
    }

    /**
     * @param type 解锁点（首页分类、"js"、挑战类型）
     */
    public boolean getUnLock(String type) {
        // A null type is concatenated as unlock_null; a type never stored reads as false.
        return mSp.getBoolean(KEY_UNLOCK_PREFIX + type, false);
    }

    public void setUnLock(String type, boolean unlock) {
        mSp.edit().putBoolean(KEY_UNLOCK_PREFIX + type, unlock).apply();
    }

    /**
     * @param scene    体力场景，例如 "tl_bk"
     * @param defValue 没有记录时的值
     */
    public int getTili(String scene, int defValue) {
        // Returns defValue only when the key has never been written; a stored 0 is returned as 0.
        return mSp.getInt(KEY_TILI_PREFIX + scene, defValue);
    }

    public void setTili(String scene, int count) {
        mSp.edit().putInt(KEY_TILI_PREFIX + scene, count).apply();
    }

    /**
     * 设备id：第一次取时生成一个 UUID 并保存，之后不变
     */
    public synchronized String getDeviceId() {
        String deviceId = mSp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            mSp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
