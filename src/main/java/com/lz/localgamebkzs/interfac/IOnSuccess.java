/*
 * No arguments are passed, so implementers learn only that the action succeeded.
 */
package com.lz.localgamebkzs.interfac;

/**
 * 通用的成功回调
 */
public interface IOnSuccess {
    void onSuccess();
}
