/*
 * IndexActivity stores one listener through its setter and getter.
 */
package com.lz.localgamebkzs.interfac;

import com.lz.localgamebkzs.bean.UserAccountBean;

/**
 * 微信登录（或绑定）结果回调
 */
public interface IOnWxLoginOrBind {
    void onBindOrLoginResult(UserAccountBean userAccountBean);
}
