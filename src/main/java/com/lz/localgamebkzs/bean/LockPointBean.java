/*
 * Plain data holder with no checks: locktype can hold any string and is compared elsewhere, and
 * unlock is false until it is set.
 */
package com.lz.localgamebkzs.bean;

/**
 * 一个加锁点的状态: locktype "0" 无锁, "1" 看视频解锁, "2" 开通会员解锁; unlock 为是否已解锁
 */
public class LockPointBean {
    private String type;
    private String locktype;
    private boolean unlock;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocktype() {
        return locktype;
    }

    public void setLocktype(String locktype) {
        this.locktype = locktype;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }
}
