/*
 * Builds modal overlays inside a FrameLayout supplied by the caller and returns button presses as
 * position indices. Every public show method funnels into showFloat, which empties the container,
 * inflates a card, tags button 1 with 0 and button 2 with 1, and passes that tag to the
 * IOnBtnClick callback. hideFloat hides and empties the container, and the close button calls it.
 * The login and share overlays wrap their buttons in handlers that call the WeChat SDK. Login
 * registers the caller's listener on the running IndexActivity before sending an auth request.
 * Share sends a webpage message and closes the overlay only when the send was accepted.
 */
package com.lz.localgamebkzs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.interfac.IOnBtnClick;
import com.lz.localgamebkzs.interfac.IOnWxLoginOrBind;
import com.lz.lzadutis.utils.ApkFile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 各种浮层 (体力不足, 解锁, 微信登录, 确认支付, 分享). 都用 view_float_dialog 布局:
 * 先清空传入的 FrameLayout, 再放入浮层并显示; 右上角的关闭按钮清空并隐藏它.
 */
public class FloatShowUtil {

    /**
     * Taken from ClickUtil so the login, share and customer-service paths all register the same
     * app id.
     */
    private static final String WX_APP_ID = ClickUtil.WX_APP_ID;
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String SHARE_DEF_DESC = "每天答几题，轻松涨知识";
    private static final String SHARE_DEF_URL = "https://app.example/";

    /**
     * 体力不足: type 0 首页进入, type 1 答题中; 看视频 onClick(0), 开通会员 onClick(1). 浮层由调用方关闭.
     */
    public static void showNoTiliFloat(Activity activity, FrameLayout flFloat, int type, IOnBtnClick onBtnClick) {
        // Any type other than 1 gets the daily-limit message, not only type 0.
        String msg = type == 1 ? "闯关次数已用完" : "今日免费次数已用完";
        showFloat(activity, flFloat, "体力不足", msg, "看视频领体力", "开通会员", onBtnClick);
    }

    /**
     * 解锁浮层 (LockUtil 使用): canAd 时有 "看视频解锁" onClick(0) 与 "开通会员" onClick(1), 否则只有开通会员.
     */
    public static void showUnlockFloat(Activity activity, FrameLayout flFloat, boolean canAd, IOnBtnClick onBtnClick) {
        if (canAd) {
            showFloat(activity, flFloat, "解锁玩法", "观看一段视频即可永久解锁\n开通会员可畅玩全部玩法", "看视频解锁", "开通会员", onBtnClick);
        } else {
            // The card view is returned so the single button's tag can be overwritten. After that,
            // pressing it reports onClick(1), the same position as the join-VIP button in the
            // two-button form.
            View view = showFloat(activity, flFloat, "会员专享", "开通会员即可解锁该玩法", "开通会员", null, onBtnClick);
            // 只有一个按钮时, 它代表开通会员
            view.findViewById(R.id.tv_float_btn1).setTag(1);
        }
    }

    /**
     * 微信登录浮层: 登录结果经 IndexActivity 的 IOnWxLoginOrBind 回到调用方 (由 WXEntryActivity 转交).
     */
    public static void showWxLoginFloat(final Activity activity, FrameLayout flFloat, final IOnWxLoginOrBind onWxLoginOrBind) {
        showFloat(activity, flFloat, "请先登录", "登录后即可开通会员", "微信登录", null, new IOnBtnClick() {
            @Override
            public void onClick(Object... args) {
                // The overlay is not hidden here. The login outcome reaches onWxLoginOrBind later,
                // through IndexActivity.
                sendWxLogin(activity, onWxLoginOrBind);
            }
        });
    }

    /**
     * 确认支付浮层: "确认支付" 关闭浮层后 onClick(), "取消" 关闭浮层.
     */
    public static void showConfirmPayFloat(Activity activity, final FrameLayout flFloat, String price, String wares, final IOnBtnClick onBtnClick) {
        // Null wares or price become empty text. For example, wares "VIP" and price "9.9" give
        // "VIP" on the first line and the amount 9.9 on the second.
        String msg = (wares == null ? "" : wares) + "\n支付金额：¥" + (price == null ? "" : price);
        showFloat(activity, flFloat, "确认订单", msg, "确认支付", "取消", new IOnBtnClick() {
            @Override
            public void onClick(Object... args) {
                // The overlay closes on both buttons before the caller's callback runs, so it is
                // already gone when the pay flow starts; position 1 (cancel) only closes it.
                int pos = (int) args[0];
                hideFloat(flFloat);
                if (pos == 0 && onBtnClick != null) {
                    onBtnClick.onClick();
                }
            }
        });
    }

    /**
     * 分享浮层: shareInfo 为 {"title","desc","url"} 的 JSON 字符串, 为空时用默认值.
     */
    public static void showShareFloat(final Activity activity, final FrameLayout flFloat, String shareInfo) {
        String title = activity.getString(R.string.app_name);
        String desc = SHARE_DEF_DESC;
        String url = SHARE_DEF_URL;
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                // A field that is missing or JSON null keeps its default. Invalid JSON is printed
                // and leaves all three defaults in place.
                JSONObject object = new JSONObject(shareInfo);
                title = JsonUtil.getStringInJson(object, "title", title);
                desc = JsonUtil.getStringInJson(object, "desc", desc);
                url = JsonUtil.getStringInJson(object, "url", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A second fallback also catches empty strings that came from the JSON. A null desc
        // becomes empty text, which makes showFloat hide the message line.
        final String fTitle = TextUtils.isEmpty(title) ? activity.getString(R.string.app_name) : title;
        final String fDesc = desc == null ? "" : desc;
        final String fUrl = TextUtils.isEmpty(url) ? SHARE_DEF_URL : url;
        showFloat(activity, flFloat, "分享给好友", fDesc, "微信好友", "朋友圈", new IOnBtnClick() {
            @Override
            public void onClick(Object... args) {
                // Position 0 (friends button) maps to the chat session scene; position 1 maps to
                // the timeline.
                int scene = (int) args[0] == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // The overlay closes only when sendReq was accepted, so on failure it stays open
                // for a retry.
                if (shareToWx(activity, fTitle, fDesc, fUrl, scene)) {
                    hideFloat(flFloat);
                }
            }
        });
    }

    /**
     * 清空并隐藏浮层
     */
    public static void hideFloat(FrameLayout flFloat) {
        // Accepts a null container so callers can hide without checking.
        if (flFloat == null) return;
        flFloat.setVisibility(View.GONE);
        flFloat.removeAllViews();
    }

    /**
     * 放入并显示浮层. 按钮1 回调 onClick(0), 按钮2 回调 onClick(1); btn2 为 null 时隐藏按钮2.
     */
    private static View showFloat(Activity activity, final FrameLayout flFloat, String title, String msg,
                                  String btn1, String btn2, final IOnBtnClick onBtnClick) {
        // Clearing first means a container shows one overlay at a time; a new overlay replaces
        // whatever was there.
        flFloat.removeAllViews();
        // Inflated against flFloat without attaching, so the parent's layout params apply but the
        // view is added only after setup, at the end.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_float_dialog, flFloat, false);
        // Corner radii are given in dp and scaled here. At density 3, the 12 dp card corner
        // becomes 36 px and the 22 dp button corner becomes 66 px.
        float density = activity.getResources().getDisplayMetrics().density;
        setRoundBg(view.findViewById(R.id.fl_float_card), "#FFFFFF", 12 * density);
        ((TextView) view.findViewById(R.id.tv_float_title)).setText(title);
        TextView tvMsg = view.findViewById(R.id.tv_float_msg);
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBtnClick != null) {
                    // The listener reads the tag set below and passes it on. Buttons therefore
                    // report 0 or 1 unless a caller changes the tag afterwards.
                    onBtnClick.onClick((Integer) v.getTag());
                }
            }
        };
        TextView tvBtn1 = view.findViewById(R.id.tv_float_btn1);
        tvBtn1.setText(btn1);
        tvBtn1.setTag(0);
        setRoundBg(tvBtn1, "#4A7BF7", 22 * density);
        tvBtn1.setOnClickListener(btnListener);
        TextView tvBtn2 = view.findViewById(R.id.tv_float_btn2);
        // Only null hides the second button; an empty string shows an empty button.
        if (btn2 == null) {
            tvBtn2.setVisibility(View.GONE);
        } else {
            tvBtn2.setText(btn2);
            tvBtn2.setTag(1);
            setRoundBg(tvBtn2, "#EEF3FF", 22 * density);
            tvBtn2.setOnClickListener(btnListener);
        }
        view.findViewById(R.id.tv_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloat(flFloat);
            }
        });
        flFloat.addView(view);
        flFloat.setVisibility(View.VISIBLE);
        return view;
    }

    private static void setRoundBg(View view, String color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * 与 FragmentMine 相同的微信登录: 先把回调登记到 IndexActivity, 再发 SendAuth.Req
     */
    private static void sendWxLogin(Activity activity, IOnWxLoginOrBind onWxLoginOrBind) {
        // Installation is checked twice, once by package here and once through the SDK in
        // registeredWxApi. Either check failing shows the same toast and stops.
        if (!ApkFile.isAPKinstall(activity, WX_PACKAGE)) {
            ToastUtils.showShortToast(activity, "您的设备未安装微信客户端");
            return;
        }
        // The listener is set before the request is sent. If no IndexActivity is running, the
        // request still goes out but no listener is registered here.
        Activity indexActivity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (indexActivity != null) {
            ((IndexActivity) indexActivity).setiOnWxLoginOrBind(onWxLoginOrBind);
        }
        IWXAPI iwxapi = registeredWxApi(activity);
        if (iwxapi == null) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login";
        iwxapi.sendReq(req);
    }

    /**
     * 分享网页到微信 (scene: 好友 WXSceneSession / 朋友圈 WXSceneTimeline), 返回是否已发出
     */
    private static boolean shareToWx(Activity activity, String title, String desc, String url, int scene) {
        if (!ApkFile.isAPKinstall(activity, WX_PACKAGE)) {
            ToastUtils.showShortToast(activity, "您的设备未安装微信客户端");
            return false;
        }
        IWXAPI iwxapi = registeredWxApi(activity);
        if (iwxapi == null) {
            return false;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = desc;
        // The thumbnail is optional; if decoding returns null, the message is sent without one.
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.g);
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is built from the current time in milliseconds, so requests sent
        // in different milliseconds carry different ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // The SDK's accept result is returned unchanged, and the share overlay uses it to decide
        // whether to close.
        return iwxapi.sendReq(req);
    }

    /**
     * 注册到微信的 IWXAPI; 微信未安装时提示并返回 null
     */
    private static IWXAPI registeredWxApi(Activity activity) {
        // A new API object is created and registered on each call. The two callers in this class
        // both call it after their own package check.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        iwxapi.registerApp(WX_APP_ID);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.showShortToast(activity, "您的设备未安装微信客户端");
            return null;
        }
        return iwxapi;
    }
}
