/*
 * Converts sizes to pixels, either by display density or by scaling against a design width. It can
 * also switch an activity into sticky immersive full screen. The fit methods scale linearly with
 * the current screen width in pixels, so their results follow the device's width rather than its
 * density.
 */
package com.lz.localgamebkzs.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 屏幕尺寸与适配
 */
public class ScreenUtils {

    /**
     * 设计稿宽度：375dp 或 750px
     */
    private static final float DESIGN_WIDTH_DP = 375f;
    private static final float DESIGN_WIDTH_PX = 750f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 375dp 宽设计稿上的尺寸按当前屏幕宽度换算成 px
     */
    public static int getFitScreenSizeDp2Px(Context context, float dp) {
        // Example: 100 on a 1080px-wide screen gives 100 * 1080 / 375 = 288, and adding 0.5 still
        // truncates to 288.
        return (int) (dp * getScreenWidth(context) / DESIGN_WIDTH_DP + 0.5f);
    }

    /**
     * 750px 宽设计稿上的尺寸按当前屏幕宽度换算成 px
     */
    public static int getFitScreenSizePx2Px(Context context, float px) {
        return (int) (px * getScreenWidth(context) / DESIGN_WIDTH_PX + 0.5f);
    }

    /**
     * 沉浸式全屏：隐藏状态栏与导航栏，滑动边缘时临时出现
     */
    public static void hideSystemUI(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode is only added from KitKat on, so older versions get the other
        // flags alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // ORs into the existing flags so bits set elsewhere survive.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }
}
