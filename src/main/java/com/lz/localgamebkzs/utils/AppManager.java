/*
 * Lazily created singleton that uses double-checked locking. It keeps live activities in a list
 * ordered from oldest to newest, and all three list methods are synchronized. Adding an activity
 * that is already listed moves it to the end. getActivity scans backward, so it returns the newest
 * activity of the exact class requested.
 */
package com.lz.localgamebkzs.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的 Activity（BaseActivity 在 onCreate 时加入，onDestroy 时移除）。
 */
public class AppManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AppManager instance;

    private final List<Activity> mActivityList = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing before adding prevents duplicates and moves a re-added activity to the newest
        // position.
        mActivityList.remove(activity);
        mActivityList.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivityList.remove(activity);
    }

    /**
     * 取最近加入的、属于该类的 Activity；没有则返回 null
     */
    public synchronized Activity getActivity(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        for (int i = mActivityList.size() - 1; i >= 0; i--) {
            Activity activity = mActivityList.get(i);
            // The class must match exactly, so getActivity(BaseActivity.class) returns null even
            // while an IndexActivity is alive.
            if (activity != null && activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
