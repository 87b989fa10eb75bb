package com.lz.localgamebkzs.utils;

import android.os.Bundle;

import com.lz.localgamebkzs.activity.IndexActivity;

/**
 * 首页底部菜单的切换
 */
public class PageUtils {

    /**
     * @param activity 首页
     * @param menu     IndexActivity.MENU_INDEX / MENU_TZ / MENU_MINE
     * @param bundle   预留的参数，目前各页面不读取
     */
    public static void selectPage(IndexActivity activity, int menu, Bundle bundle) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.selectPage(menu);
    }
}
