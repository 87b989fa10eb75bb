/*
 * Shows the account page: login state, avatar, nickname, VIP status, and links to the agreements,
 * feedback, about page and sharing. Every tappable view shares one CustClickListener that forwards
 * to onPageViewClick, which dispatches by view id. A stored WeChat-login flag drives what the page
 * shows. checkUserInfo reads it and either resets the views to their logged-out look or starts the
 * user-info and VIP-info requests, whose callbacks fill the views. onPageVisible calls
 * checkUserInfo each time the page shows, and login, logout and zhuxiao change the flag and then
 * call checkUserInfo again so the views follow.
 */
package com.lz.localgamebkzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.activity.AboutUsActivity;
import com.lz.localgamebkzs.activity.AccountActivity;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.UserAccountBean;
import com.lz.localgamebkzs.bean.UserInfoBean;
import com.lz.localgamebkzs.bean.VipInfoBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IOnSuccess;
import com.lz.localgamebkzs.interfac.IOnWxLoginOrBind;
import com.lz.localgamebkzs.utils.AppManager;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.FloatShowUtil;
import com.lz.localgamebkzs.utils.GlideUtils.GlideUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.JsonUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.utils.UnicodeUtil;
import com.lz.localgamebkzs.view.CheckBoxView;
import com.lz.localgamebkzs.view.MyScrollViewWithListener;
import com.lz.lzadutis.utils.ApkFile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMine extends BaseLazyFragment {
    protected ImageView iv_user_head;

    protected TextView tv_user_nickname;

    protected TextView mTextVipInfo;

    protected TextView tv_login_logout_btn;

    protected ImageView iv_nickname_zuan;

    protected CheckBoxView cb_xieyi;

    protected LinearLayout linear_xieyi;

    protected LinearLayout fl_grzl;

    protected TextView tv_grzl;

    protected ImageView iv_grzl_jt;

    protected TextView tv_yjfk_title;

    /**
     * Guards logout against overlapping requests. It is set before the request is posted and
     * cleared in both the success and failure callbacks, so a second tap while a request is in
     * flight is ignored.
     */
    private boolean mBooleanIsLogout;

    /**
     * One listener instance is shared by every clickable view, so all taps pass through the same
     * anti-shake check in onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onPageVisible() {
        // The version check runs only when the host activity allows it. The account views are then
        // refreshed on every visible event, picking up login changes made elsewhere.
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }
        checkUserInfo();
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        iv_user_head = view.findViewById(R.id.iv_user_head);
        iv_nickname_zuan = view.findViewById(R.id.iv_nickname_zuan);
        iv_grzl_jt = view.findViewById(R.id.iv_grzl_jt);
        tv_grzl = view.findViewById(R.id.tv_grzl);
        tv_user_nickname = view.findViewById(R.id.tv_nickname);
        mTextVipInfo = view.findViewById(R.id.mTextVipInfo);
        tv_login_logout_btn = view.findViewById(R.id.tv_login_logout_btn);
        tv_login_logout_btn.setOnClickListener(mClickListener);
        cb_xieyi = view.findViewById(R.id.cb_xieyi);
        linear_xieyi = view.findViewById(R.id.linear_xieyi);
        fl_grzl = view.findViewById(R.id.fl_grzl);
        tv_yjfk_title=view.findViewById(R.id.tv_yjfk_title);
        try {
            // Reads the integer meta-data LZ_CHANNEL_ID from the manifest, and channel 10 gets a
            // different feedback title. If there is no meta-data bundle, the exception is caught
            // and the title keeps its layout text.
            int cId=getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("LZ_CHANNEL_ID");
            if(cId==10){
                tv_yjfk_title.setText("投诉举报");
            }else{
                tv_yjfk_title.setText("意见反馈");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final View viewMineTitleBg = view.findViewById(R.id.viewTitleBg);
        final MyScrollViewWithListener scrollView = view.findViewById(R.id.scrollview);
        // Fade distance for the title background. Alpha rises linearly from 0 at scrollY 0 to 1 at
        // maxH; for example, if maxH were 60 px, a scrollY of 15 gives 15 / 60 = 0.25.
        final int maxH = scaleSize(30);
        scrollView.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY <= 0) {
                    viewMineTitleBg.setAlpha(0);
                } else {
                    if (scrollY >= maxH) {
                        viewMineTitleBg.setAlpha(1.0f);
                    } else {
                        float alpha = scrollY * 1.0f / maxH;
                        viewMineTitleBg.setAlpha(alpha);
                    }
                }
            }
        });
        // Adds the overscroll bounce effect to the same scroll view that reports offsets to the
        // fade listener above.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        view.findViewById(R.id.fl_vip_content).setOnClickListener(mClickListener);
        view.findViewById(R.id.tv_yonghuxieyi).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_yhxy).setOnClickListener(mClickListener);
        view.findViewById(R.id.tv_yinsizhengce).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_yszc).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_yjfk).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_about_us).setOnClickListener(mClickListener);
        fl_grzl.setOnClickListener(mClickListener);
        view.findViewById(R.id.iv_share).setOnClickListener(mClickListener);
    }

    /**
     * Posts a logout form request with no parameters. onSuccess runs only when the reply's status
     * is 0; a missing status reads as -1 and goes to the shared error handler instead.
     */
    private void logout(final IOnSuccess onSuccess) {
        if (mBooleanIsLogout) {
            return;
        }
        mBooleanIsLogout = true;
        HttpUtil.getInstance().postFormRequest(getContext(), "https://app.example//webservice/account/LoginOut.ashx", null, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(getContext(), result);
                }
                mBooleanIsLogout = false;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络!");
                mBooleanIsLogout = false;
            }
        });
    }

    private void onPageViewClick(View view) {
        // When mAntiShake.check reports the view, the click is dropped.
        if (mAntiShake.check(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_login_logout_btn) {
            // The same button logs out when the stored flag says the user is logged in, and
            // otherwise starts WeChat login. Its label is switched to match in checkUserInfo.
            if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
                logout(new IOnSuccess() {
                    @Override
                    public void onSuccess() {
                        SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(false);
                        checkUserInfo();
                    }
                });

            } else {
                // Login needs the agreement box ticked and the WeChat package installed; each
                // missing condition shows its own toast.
                if (cb_xieyi.isChecked()) {
                    if (ApkFile.isAPKinstall(mActivity, "com.tencent.mm")) {
                        // The auth result is delivered to IndexActivity, so the callback is
                        // registered there before the request is sent. The callback stores the
                        // login flag and refreshes this page. If AppManager has no IndexActivity,
                        // the request is still sent but no callback is set here.
                        Activity indexActivity = AppManager.getInstance().getActivity(IndexActivity.class);
                        if (indexActivity != null) {
                            ((IndexActivity) indexActivity).setiOnWxLoginOrBind(new IOnWxLoginOrBind() {
                                @Override
                                public void onBindOrLoginResult(UserAccountBean userAccountBean) {
                                    SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(true);
                                    checkUserInfo();
                                }
                            });
                        }
                        // The app id is registered with the SDK before sendReq; the installed
                        // check is repeated through the SDK's own API.
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, ClickUtil.WX_APP_ID, false);
                        iwxapi.registerApp(ClickUtil.WX_APP_ID);
                        if (!iwxapi.isWXAppInstalled()) {
                            ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                            return;
                        }
                        // snsapi_userinfo asks for access to the user's profile, and the state
                        // value is returned unchanged in the auth response.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_login";
                        iwxapi.sendReq(req);
                    } else {
                        ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                    }
                } else {
                    ToastUtils.showShortToast(mActivity, "请先勾选同意用户协议与隐私政策");
                }
            }
        } else if (id == R.id.fl_grzl) {
            // The profile entry acts only when the user is logged in; checkUserInfo also toggles
            // its clickability.
            if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
                Intent mIntent = new Intent(mActivity, AccountActivity.class);
                // Started from the activity, so the result is delivered to the activity, not to this
                // fragment.
                mActivity.startActivityForResult(mIntent, IndexActivity.REQUEST_CODE_ACCOUNT);
            }
        } else if (id == R.id.fl_vip_content) {
            // Clears any pending after-purchase action, so buying VIP from this page runs nothing
            // extra afterwards.
            mActivity.setmRunnableAfterBuyVip(null);
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(mActivity, clickBean);
        } else if (id == R.id.tv_yonghuxieyi || id == R.id.ll_yhxy) {
            // The agreement page is a bundled asset. It opens through ClickUtil with a JSON config
            // that carries only the url.
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject object = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                object.put("url", "file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(object.toString());
                ClickUtil.click(mActivity, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.tv_yinsizhengce || id == R.id.ll_yszc) {
            // Same pattern as the agreement page, pointing at the privacy asset.
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject object = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                object.put("url", "file:///android_asset/yinsizhengce.html");
                clickBean.setConfig(object.toString());
                ClickUtil.click(mActivity, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.ll_yjfk) {//意见反馈
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenFanKui");
            ClickUtil.click(mActivity, clickBean);
        } else if (id == R.id.ll_about_us) {//关于我们
            Intent mIntent = new Intent(mActivity, AboutUsActivity.class);
            startActivity(mIntent);
        } else if (id == R.id.iv_share) {
            // The share float is drawn into the activity's float frame using share info held by
            // the activity.
            FloatShowUtil.showShareFloat(mActivity, mActivity.getmFrameFloat(), mActivity.getmStringShareInfo());
        }
    }
    /**
     * Clears the login flag locally and refreshes the page, without the server call that logout
     * makes.
     */
    public void zhuxiao(){
        SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(false);
        checkUserInfo();
    }
    /**
     * Fetches profile info. On status 0, the avatar URL is URL-decoded and loaded as a circle, and
     * the nickname is URL-decoded and then passed through UnicodeUtil. Empty fields leave the
     * current views as they are, an empty body is ignored, and a network failure changes nothing.
     */
    public void getUserData() {
        HashMap<String, String> tParams = new HashMap<>();
        tParams.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.example//webservice/account/UserInfo.ashx", tParams, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UserInfoBean userInfoBean = mGson.fromJson(result, UserInfoBean.class);
                if (userInfoBean.getStatus() == 0) {
                    String headurl = userInfoBean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)) {
                        GlideUtil.loadCircleBitmap(mActivity, iv_user_head, URLDecoder.decode(headurl));
                    }
                    String nickname = userInfoBean.getNickname();
                    if (!TextUtils.isEmpty(nickname)) {
                        tv_user_nickname.setText(UnicodeUtil.unicodeToString(URLDecoder.decode( nickname)));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }

        });
    }

    /**
     * Fetches VIP state. It stores whether isvip equals "1" in preferences, then shows either the
     * diamond icon with the expiry text or the upgrade prompt.
     */
    private void getUserVipData() {
        HashMap<String, String> tParams = new HashMap<>();
        tParams.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.example//miniapp/com/vip/vip.ashx", tParams, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);
                if (vipInfoBean.getStatus() == 0) {
                    String isvip = vipInfoBean.getIsvip();
                    // The flag is written before the views change, so other readers of the
                    // preference see the server's latest answer; any isvip other than "1",
                    // including null, counts as not VIP.
                    SharedPreferencesUtil.getInstance(mActivity).setIsVip("1".equals(isvip));
                    if ("1".equals(isvip)) {
                        iv_nickname_zuan.setVisibility(View.VISIBLE);
                        String expire_date = vipInfoBean.getExpire_date();
                        // Html.fromHtml turns the expiry string into display text, which is
                        // concatenated with the expiry suffix.
                        mTextVipInfo.setText(Html.fromHtml(expire_date) + "到期");
                    } else {
                        iv_nickname_zuan.setVisibility(View.INVISIBLE);
                        mTextVipInfo.setText("升级尊享专属权益");
                    }

                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }

        });
    }

    /**
     * The logged-in branch shows the profile arrow and logout label, hides the agreement row and
     * fires both requests, whose callbacks later fill the avatar, nickname and VIP views. The
     * logged-out branch restores the defaults and unticks the agreement box, so it must be ticked
     * again before each login.
     */
    protected void checkUserInfo() {
        if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
            iv_grzl_jt.setVisibility(View.VISIBLE);
            tv_login_logout_btn.setText("退出登录");
            tv_grzl.setText("个人资料");
            linear_xieyi.setVisibility(View.INVISIBLE);
            fl_grzl.setClickable(true);
            getUserVipData();
            getUserData();

        } else {
            iv_grzl_jt.setVisibility(View.INVISIBLE);
            linear_xieyi.setVisibility(View.VISIBLE);
            iv_user_head.setImageResource(R.mipmap.head_def);
            tv_user_nickname.setText("未登录");
            cb_xieyi.setChecked(false);
            tv_grzl.setText("登录体验更流畅");
            mTextVipInfo.setText("升级尊享专属权益");
            tv_login_logout_btn.setText("立即登录");
            iv_nickname_zuan.setVisibility(View.INVISIBLE);
            fl_grzl.setClickable(false);
        }
    }
}
