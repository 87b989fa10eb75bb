/*
 * Keeps the running Application in a static field for code without a Context, then stores the ad
 * ids from string resources and initializes GDTAdUtil.
 */
package com.lz.localgamebkzs;

import android.app.Application;

import com.lz.lzadutis.utils.AdUtils.GDTAdUtil;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;

/**
 * 应用入口：保存全局实例，写入广点通的应用id与激励视频广告位id，然后初始化广点通。
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the ad setup so getInstance is already non-null for anything that setup
        // calls.
        instance = this;

        // 广告参数先写入缓存，GDTAdUtil 在创建时读取应用id
        LzAdAndOcpcSharedPreferencesUtil adSp = LzAdAndOcpcSharedPreferencesUtil.getInstance(this);
        adSp.setGDTAppid(getString(R.string.gdt_appid));
        adSp.setGDTJlCodeId(getString(R.string.gdt_jl_codeid));

        GDTAdUtil.getInstance(this).init(this);
    }
}
