/*
 * Process-wide holder for one IOnPaySuccess callback, created lazily with double-checked locking.
 * Setting a callback replaces the previous one, and nothing here clears or invokes it.
 */
package com.lz.localgamebkzs.utils;

import com.lz.localgamebkzs.interfac.IOnPaySuccess;

/**
 * 保存一个“充值VIP成功”的回调，CzVipActivity 关闭时若用户已是VIP则调用它。
 */
public class CzVipManager {

    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile CzVipManager instance;

    private IOnPaySuccess mOnPaySuccess;

    private CzVipManager() {
    }

    public static CzVipManager getInstance() {
        if (instance == null) {
            synchronized (CzVipManager.class) {
                if (instance == null) {
                    instance = new CzVipManager();
                }
            }
        }
        return instance;
    }

    public IOnPaySuccess getmOnPaySuccess() {
        return mOnPaySuccess;
    }

    public void setmOnPaySuccess(IOnPaySuccess mOnPaySuccess) {
        this.mOnPaySuccess = mOnPaySuccess;
    }
}
