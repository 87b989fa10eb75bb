/*
 * Receives WeChat Pay's result. On success it runs the one-shot IOnPaySuccess held by
 * IndexActivity; otherwise it toasts the outcome. The listener is read and cleared in the same
 * step, so a second success with no new registration falls back to a plain toast.
 */
package com.lz.localgamebkzs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.interfac.IOnPaySuccess;
import com.lz.localgamebkzs.utils.AppManager;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页（微信按包名.wxapi.WXPayEntryActivity 回调）。
 * 支付成功交给 IndexActivity 上登记的 IOnPaySuccess（由 CzVipActivity 下单后登记），其余结果只提示。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent returns false when the intent carries nothing WeChat can dispatch.
        if (!mWxApi.handleIntent(getIntent(), this)) {
            // 不是微信带回的结果，直接关闭这个透明页
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Recreates the API object if it is missing before dispatching the new intent.
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay-type responses are acted on; anything else just closes the page.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                IOnPaySuccess onPaySuccess = null;
                // Without a live IndexActivity there is no listener, so success is reported by
                // toast only.
                Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                if (activity != null) {
                    IndexActivity indexActivity = (IndexActivity) activity;
                    onPaySuccess = indexActivity.getiOnPaySuccess();
                    // 回调只用一次：先清掉，避免之后的支付结果再次触发已关闭页面的回调
                    indexActivity.setiOnPaySuccess(null);
                }
                // Example: pay twice after one registration, and the first payment runs onSuccess
                // while the second only toasts.
                if (onPaySuccess != null) {
                    onPaySuccess.onSuccess();
                } else {
                    ToastUtils.showShortToast(this, "支付成功");
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShortToast(this, "支付已取消");
            } else {
                ToastUtils.showShortToast(this, "支付失败");
            }
        }
        // Every dispatched response closes the page, whatever its type or code.
        finish();
    }
}
