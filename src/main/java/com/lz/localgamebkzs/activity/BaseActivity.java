/*
 * Gives every page a fresh Gson and AntiShake and keeps it registered in AppManager from onCreate
 * until onDestroy.
 */
package com.lz.localgamebkzs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.lz.localgamebkzs.utils.AppManager;
import com.lz.localgamebkzs.utils.ShakeUtils.AntiShake;

/**
 * 所有页面的基类：提供 Gson 与防抖工具，并在 AppManager 中登记自己。
 */
public class BaseActivity extends FragmentActivity {

    public Gson mGson;
    public AntiShake mAntiShake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are only created here, so subclasses must call super.onCreate before they use
        // mGson or mAntiShake.
        mGson = new Gson();
        mAntiShake = new AntiShake();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, AppManager would keep holding destroyed activities and getActivity
        // could return them.
        AppManager.getInstance().removeActivity(this);
    }
}
