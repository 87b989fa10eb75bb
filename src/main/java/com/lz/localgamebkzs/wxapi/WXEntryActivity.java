/*
 * Receives WeChat's authorization callback, trades a successful auth code for an account at the
 * server, and hands the result to the listener held by IndexActivity. handleIntent dispatches each
 * callback to onReq or onResp. A non-auth response, a cancel or an error is toasted and the
 * activity closes at once. An OK auth keeps the activity open until the HTTP callback finishes it.
 * On status 0 the WeChat-login flag is stored before the listener runs; any other status goes to
 * RequestFailStausUtil with a fallback message.
 */
package com.lz.localgamebkzs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.bean.UserAccountBean;
import com.lz.localgamebkzs.interfac.IOnWxLoginOrBind;
import com.lz.localgamebkzs.utils.AppManager;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * 微信授权登录的回调页: 拿到 code 后向服务器登录, 成功后把结果交给 IndexActivity 登记的 IOnWxLoginOrBind
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mIwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once in onCreate and reused by onNewIntent, which calls it without creating it
        // again.
        mIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mIwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest callback.
        setIntent(intent);
        mIwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled here; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Returning here skips finish, so the page stays open until the login request
                // ends.
                wxLogin(((SendAuth.Resp) baseResp).code);
                return;
            }
            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShortToast(this, "已取消登录");
            } else {
                ToastUtils.showShortToast(this, "微信登录失败");
            }
        }
        // Reached for cancels, errors and any response that is not an auth result.
        finish();
    }

    private void wxLogin(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "wxLogin");
        params.put("code", code);
        HttpUtil.getInstance().postFormRequest(this, "https://app.example//webservice/account/WxLogin.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                try {
                    // An empty reply counts as a failure, and the finally block still closes the
                    // page.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showShortToast(WXEntryActivity.this, "微信登录失败");
                        return;
                    }
                    // If Gson throws, the exception leaves requestSuccess, but the finally block
                    // finishes the activity first.
                    UserAccountBean userAccountBean = new Gson().fromJson(result, UserAccountBean.class);
                    if (userAccountBean.getStatus() == 0) {
                        SharedPreferencesUtil.getInstance(WXEntryActivity.this).setIsWxLogin(true);
                        // If IndexActivity is not alive or has no listener, the login flag is
                        // still saved but no one receives the account.
                        Activity indexActivity = AppManager.getInstance().getActivity(IndexActivity.class);
                        if (indexActivity != null) {
                            IOnWxLoginOrBind onWxLoginOrBind = ((IndexActivity) indexActivity).getiOnWxLoginOrBind();
                            if (onWxLoginOrBind != null) {
                                onWxLoginOrBind.onBindOrLoginResult(userAccountBean);
                            }
                        }
                    } else {
                        // Passing true makes a toast appear even when the reply carries no msg.
                        RequestFailStausUtil.handlerRequestErrorStatus(WXEntryActivity.this, result, true);
                    }
                } finally {
                    // Closing in finally covers every path, including the early return and any
                    // exception.
                    finish();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Network failures also close the page after the toast.
                ToastUtils.showShortToast(WXEntryActivity.this, "请检查当前网络!");
                finish();
            }
        });
    }
}
