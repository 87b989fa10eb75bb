package com.lz.lzadutis.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 广告库的本地存储(广点通应用id、激励视频代码位)
 */
public class LzAdAndOcpcSharedPreferencesUtil {

    private static final String SP_NAME = "lz_ad_and_ocpc";
    private static final String KEY_GDT_APPID = "gdt_appid";//广点通应用id
    private static final String KEY_GDT_JL_CODEID = "gdt_jl_codeid";//广点通激励视频代码位

    private static LzAdAndOcpcSharedPreferencesUtil instance;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;

    public static synchronized LzAdAndOcpcSharedPreferencesUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 应用(Application)换了就重新取存储, 不持有旧的 Context
        if (instance == null || instance.mContext != appContext) {
            instance = new LzAdAndOcpcSharedPreferencesUtil(appContext);
        }
        return instance;
    }

    private LzAdAndOcpcSharedPreferencesUtil(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getGDTAppid() {
        return mSharedPreferences.getString(KEY_GDT_APPID, "");
    }

    public void setGDTAppid(String appid) {
        mSharedPreferences.edit().putString(KEY_GDT_APPID, appid).apply();
    }

    public String getGDTJlCodeId() {
        return mSharedPreferences.getString(KEY_GDT_JL_CODEID, "");
    }

    public void setGDTJlCodeId(String codeid) {
        mSharedPreferences.edit().putString(KEY_GDT_JL_CODEID, codeid).apply();
    }
}
