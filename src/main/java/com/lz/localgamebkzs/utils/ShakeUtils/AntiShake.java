package com.lz.localgamebkzs.utils.ShakeUtils;

import android.os.SystemClock;

/**
 * 防抖：同一个控件在 INTERVAL 毫秒内的再次点击视为重复点击。
 * 时间取 SystemClock.uptimeMillis()（与 Handler 的延时同一个时钟）。
 */
public class AntiShake {

    /**
     * 重复点击的判定间隔（毫秒）
     */
    public static final long INTERVAL = 500;

    private Object mLastTarget;
    private long mLastTime;

    /**
     * @param target 被点击的对象（一般是 View）
     * @return true 表示是重复点击，调用方应丢弃这次点击；第一次点击总是返回 false
     */
    public boolean check(Object target) {
        long now = SystemClock.uptimeMillis();
        if (target != null && target == mLastTarget && now - mLastTime < INTERVAL) {
            return true;
        }
        mLastTarget = target;
        mLastTime = now;
        return false;
    }
}
