package com.lz.localgamebkzs.interfac;

/**
 * 解锁结果回调，type 的含义见 LockUtil.unLockScene
 */
public interface IUnlockSuccess {
    void onSuccess(int type);
}
