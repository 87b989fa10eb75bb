/*
 * IndexActivity holds one instance through setiOnPaySuccess and getiOnPaySuccess.
 */
package com.lz.localgamebkzs.interfac;

/**
 * 支付成功回调
 */
public interface IOnPaySuccess {
    void onSuccess();
}
