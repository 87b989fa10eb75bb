/*
 * Click-handler base with no logic of its own: onClick only forwards to onViewClick.
 */
package com.lz.localgamebkzs.interfac;

import android.view.View;

/**
 * 统一的点击监听：onClick 转给子类的 onViewClick，防抖由调用方用 AntiShake 处理。
 */
public abstract class CustClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
