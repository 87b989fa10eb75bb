package com.lz.localgamebkzs.interfac;

/**
 * 浮层按钮点击回调，参数由各浮层自己约定（例如体力浮层 0 = 看广告，1 = 开通VIP）。
 */
public interface IOnBtnClick {
    void onClick(Object... args);
}
