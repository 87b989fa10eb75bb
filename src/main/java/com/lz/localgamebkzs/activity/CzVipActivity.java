/*
 * Shows the VIP purchase screen, loads up to three VIP products into fixed slots, tracks which
 * slot is selected, and starts a WeChat payment for it. getVipWares fills the slots through
 * setWaresData, which also picks the first selection, and only then enables the pay button.
 * onPageViewClick handles slot selection, the agreement checkbox and links, and the pay button.
 * The pay button may first ask for login or confirmation, then requests an order from the server
 * and sends a PayReq through the WeChat SDK. The success callback is registered on IndexActivity
 * and ends in finish(), which also notifies CzVipManager's listener.
 */
package com.lz.localgamebkzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.UserAccountBean;
import com.lz.localgamebkzs.bean.VipInfoBean;
import com.lz.localgamebkzs.bean.VipWaresBean;
import com.lz.localgamebkzs.bean.WxPayCreateOrderBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IOnBtnClick;
import com.lz.localgamebkzs.interfac.IOnPaySuccess;
import com.lz.localgamebkzs.interfac.IOnWxLoginOrBind;
import com.lz.lzadutis.utils.ApkFile;
import com.lz.localgamebkzs.utils.AppManager;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.CzVipManager;
import com.lz.localgamebkzs.utils.FloatShowUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.LayoutParamsUtil;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.ScreenUtils;
import com.lz.localgamebkzs.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.utils.UserAccountUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP purchase page whose slot views, selection state and order-in-flight flag are all touched
 * only from view callbacks and HTTP callbacks.
 */
public class CzVipActivity extends BaseActivity {

    /**
     * Single listener shared by every clickable view; all clicks are routed into onPageViewClick,
     * which tells them apart by view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private int mIntScreenWidth;
    private TextView mTextVipInfo;

    /**
     * Views of the three fixed product slots; slot N always shows mListWares item N-1, so slot
     * order and list order must stay aligned.
     */
    private FrameLayout mFrameCz1, mFrameCz2, mFrameCz3;
    private TextView mTextDesCz1, mTextDesCz2, mTextDesCz3;
    private TextView mTextNameCz1, mTextNameCz2, mTextNameCz3;
    private LinearLayout mLinearPriceCz1, mLinearPriceCz2, mLinearPriceCz3;
    private TextView mTextPriceCz1, mTextPriceCz2, mTextPriceCz3;
    private TextView mTextOldPriceCz1, mTextOldPriceCz2, mTextOldPriceCz3;
    /**
     * Separators between and around the slots; the second and third are hidden when fewer products
     * come back.
     */
    private View mViewCzJianGe1, mViewCzJianGe2, mViewCzJianGe3, mViewCzJianGe4;
    /**
     * Slot that currently carries the highlight stroke; null until getVipWares or a click picks
     * one, and it is un-highlighted before another slot takes its place.
     */
    private FrameLayout mFrameCurrentSelect;

    /**
     * Whether the agreement checkbox is ticked; it starts false and is flipped by each checkbox
     * click. It is checked only when the confirm flow is on.
     */
    private boolean mBooleanHasSelectCheckBox;

    /**
     * Index into mListWares of the selected product; -1 means nothing is selected yet, which
     * blocks payment in onPageViewClick.
     */
    private int mIntSelectIndex = -1;

    /**
     * Container into which FloatShowUtil puts the login and pay-confirm overlays.
     */
    private FrameLayout mFrameFloat;
    /**
     * Products from the last successful getVipWares response; null until that response arrives.
     */
    private List<VipWaresBean.ItemsBean> mListWares;
    /**
     * Pay button; its click listener is attached only after products load, so it does nothing
     * before then.
     */
    private FrameLayout mFrameStartCz;

    private LinearLayout mLinearNotConfirm;

    private LinearLayout mLinearNeedConfirmArea;
    private ImageView mImageCheckBox;
    private View mViewCheckBoxBg;
    /**
     * Pixel diameters for the checkbox circle: 14dp when unticked and 16dp when ticked.
     */
    private int mIntCheckBoxBgUnSelectSize;
    private int mIntCheckBoxBgSelectSize;

    /**
     * Copied from IndexActivity in onCreate; only the exact value "1" turns on the agreement
     * checkbox and the pay-confirm overlay.
     */
    private String mStringShow_pay_confirm;

    // 下单请求进行中，防止重复下单
    private boolean isCreateOrder;

    /**
     * Binds the views, starts loading products, sets the checkbox to its unticked look, chooses
     * which agreement area to show and loads VIP status when logged in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czvip);
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        mIntScreenWidth = ScreenUtils.getScreenWidth(this);
        ImageView backIv = findViewById(R.id.iv_back);
        ImageView kefuIv = findViewById(R.id.iv_kefu);
        backIv.setOnClickListener(mClickListener);
        kefuIv.setOnClickListener(mClickListener);

        mTextVipInfo = findViewById(R.id.tv_vip_info);

        mFrameCz1 = findViewById(R.id.fl_cz1);
        mFrameCz2 = findViewById(R.id.fl_cz2);
        mFrameCz3 = findViewById(R.id.fl_cz3);

        mTextDesCz1 = findViewById(R.id.tv_des_cz1);
        mTextDesCz2 = findViewById(R.id.tv_des_cz2);
        mTextDesCz3 = findViewById(R.id.tv_des_cz3);

        mTextNameCz1 = findViewById(R.id.tv_name_cz1);
        mTextNameCz2 = findViewById(R.id.tv_name_cz2);
        mTextNameCz3 = findViewById(R.id.tv_name_cz3);

        mLinearPriceCz1 = findViewById(R.id.ll_price_cz1);
        mLinearPriceCz2 = findViewById(R.id.ll_price_cz2);
        mLinearPriceCz3 = findViewById(R.id.ll_price_cz3);

        mTextPriceCz2 = findViewById(R.id.tv_price_cz2);
        mTextPriceCz1 = findViewById(R.id.tv_price_cz1);
        mTextPriceCz3 = findViewById(R.id.tv_price_cz3);

        mTextOldPriceCz1 = findViewById(R.id.tv_old_price_cz1);
        mTextOldPriceCz2 = findViewById(R.id.tv_old_price_cz2);
        mTextOldPriceCz3 = findViewById(R.id.tv_old_price_cz3);

        // Draws the original prices struck through; setFlags replaces the paint's whole flag set
        // rather than adding to it.
        mTextOldPriceCz1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTextOldPriceCz2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTextOldPriceCz3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        mViewCzJianGe1 = findViewById(R.id.view_cz_jiange1);
        mViewCzJianGe2 = findViewById(R.id.view_cz_jiange2);
        mViewCzJianGe3 = findViewById(R.id.view_cz_jiange3);
        mViewCzJianGe4 = findViewById(R.id.view_cz_jiange4);

        mFrameStartCz = findViewById(R.id.fl_lijikaitong);
        // Product loading starts here, before the rest of the views are bound; its result arrives
        // later on the HTTP callback.
        getVipWares();

        /**
         * 支付二次确认相关
         */
        mFrameFloat = findViewById(R.id.fl_float);

        // Both agreement links here and the one inside the confirm area open pages through the
        // shared click listener.
        TextView huiyuanxieyiTv = findViewById(R.id.tv_huiyuanxieyi);
        TextView yonghuxieyiTv = findViewById(R.id.tv_yonghuxieyi);

        huiyuanxieyiTv.setOnClickListener(mClickListener);
        yonghuxieyiTv.setOnClickListener(mClickListener);

        mLinearNotConfirm = findViewById(R.id.ll_not_confirm_area);
        mLinearNeedConfirmArea = findViewById(R.id.ll_need_confirm_area);

        FrameLayout checkBoxFrame = findViewById(R.id.fl_check_box);
        mImageCheckBox = findViewById(R.id.iv_check_box);
        mViewCheckBoxBg = findViewById(R.id.view_check_box_bg);

        // Initial checkbox state matches the unticked branch in onPageViewClick: no tick image,
        // outlined circle at the smaller size.
        mImageCheckBox.setImageDrawable(null);
        mIntCheckBoxBgUnSelectSize = ScreenUtils.dp2px(this, 14);
        mIntCheckBoxBgSelectSize = ScreenUtils.dp2px(this, 16);

        LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg, mIntCheckBoxBgUnSelectSize, mIntCheckBoxBgUnSelectSize, null);

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.OVAL);
        bgDrawable.setStroke(ScreenUtils.dp2px(this, 1), Color.parseColor("#5073eb"));
        mViewCheckBoxBg.setBackground(bgDrawable);

        TextView huiyuanxieyiConfirmTv = findViewById(R.id.tv_huiyuanxieyi_confirm);
        huiyuanxieyiConfirmTv.setOnClickListener(mClickListener);

        // Must start false to match the unticked look set just above; onPageViewClick toggles look
        // and flag together.
        mBooleanHasSelectCheckBox = false;
        checkBoxFrame.setOnClickListener(mClickListener);

        // If IndexActivity is not alive, mStringShow_pay_confirm stays null and the page behaves
        // as if confirmation were off.
        Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);

        if (activity != null) {
            mStringShow_pay_confirm = ((IndexActivity) activity).getmStringShow_pay_confirm();
        }
        // Exactly one of the two agreement areas is visible, chosen by the confirm flag.
        if ("1".equals(mStringShow_pay_confirm)) {
            mLinearNeedConfirmArea.setVisibility(View.VISIBLE);
            mLinearNotConfirm.setVisibility(View.GONE);
        } else {
            mLinearNeedConfirmArea.setVisibility(View.GONE);
            mLinearNotConfirm.setVisibility(View.VISIBLE);
        }

        ScrollView scrollView = findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // VIP status can only be fetched for a logged-in user; otherwise the header shows the
        // open-now prompt until login succeeds from the pay flow.
        if (SharedPreferencesUtil.getInstance(this).getIsWxLogin()) {
            getUserVipData();
        } else {
            mTextVipInfo.setText("立即开通享受权益");
        }
    }

    /**
     * Posts the getVipWares action and fills the slots from the reply. Empty, unparsable-to-null
     * or non-zero-status replies leave the slots as laid out, and a network failure is ignored.
     */
    private void getVipWares() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getVipWares");
        HttpUtil.getInstance().postFormRequest(this, "https://app.vipgame.example//miniapp/com/vip/vip.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                VipWaresBean vipWaresBean = mGson.fromJson(result, VipWaresBean.class);
                if (vipWaresBean == null) {
                    return;
                }
                // Status 0 means success; any other status goes to RequestFailStausUtil with the
                // raw reply.
                if (vipWaresBean.getStatus() == 0) {
                    mListWares = vipWaresBean.getItems();
                    // An empty or missing item list returns before the pay button gets its
                    // listener, so payment stays disabled.
                    if (mListWares == null || mListWares.size() <= 0) {
                        return;
                    }

                    // One product: slots 2 and 3 and their separators are hidden. Two products:
                    // only slot 3 is hidden. Three or more: the first three fill the slots and any
                    // extra items are not shown.
                    if (mListWares.size() == 1) {
                        mFrameCz2.setVisibility(View.GONE);
                        mFrameCz3.setVisibility(View.GONE);
                        mViewCzJianGe2.setVisibility(View.GONE);
                        mViewCzJianGe3.setVisibility(View.GONE);
                        setWaresData(mListWares.get(0), mFrameCz1, mTextDesCz1, mTextNameCz1, mLinearPriceCz1, mTextPriceCz1, mTextOldPriceCz1);
                    } else if (mListWares.size() == 2) {
                        mFrameCz3.setVisibility(View.GONE);
                        mViewCzJianGe3.setVisibility(View.GONE);
                        setWaresData(mListWares.get(0), mFrameCz1, mTextDesCz1, mTextNameCz1, mLinearPriceCz1, mTextPriceCz1, mTextOldPriceCz1);
                        setWaresData(mListWares.get(1), mFrameCz2, mTextDesCz2, mTextNameCz2, mLinearPriceCz2, mTextPriceCz2, mTextOldPriceCz2);
                    } else {
                        setWaresData(mListWares.get(0), mFrameCz1, mTextDesCz1, mTextNameCz1, mLinearPriceCz1, mTextPriceCz1, mTextOldPriceCz1);
                        setWaresData(mListWares.get(1), mFrameCz2, mTextDesCz2, mTextNameCz2, mLinearPriceCz2, mTextPriceCz2, mTextOldPriceCz2);
                        setWaresData(mListWares.get(2), mFrameCz3, mTextDesCz3, mTextNameCz3, mLinearPriceCz3, mTextPriceCz3, mTextOldPriceCz3);
                    }

                    // Fallback when no shown product had canbuy "1": slot 1 is highlighted and
                    // selected anyway, so mIntSelectIndex is never left at -1 after a successful
                    // load.
                    if (mFrameCurrentSelect == null) {
                        mIntSelectIndex = 0;
                        mFrameCurrentSelect = mFrameCz1;
                        GradientDrawable bgDrawable = new GradientDrawable();
                        bgDrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F), Color.parseColor("#ed814c"));
                        bgDrawable.setColor(Color.parseColor("#ffffff"));
                        bgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
                        mFrameCz1.setBackground(bgDrawable);
                    }

                    // Enabling the pay button only now guarantees mListWares is set when it is
                    // first clicked.
                    mFrameStartCz.setOnClickListener(mClickListener);

                } else {
                    // Non-zero status: the error handling and any message are left to
                    // RequestFailStausUtil.
                    RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Fills one slot from one product. It also selects this slot when the product is buyable and
     * nothing is selected yet. Because slots are filled in order 1, 2, 3, the first buyable
     * product wins. Example: canbuy "0", "1", "1" selects slot 2, so mIntSelectIndex becomes 1.
     */
    private void setWaresData(VipWaresBean.ItemsBean itemsBean, FrameLayout frameLayout, TextView textDesTxt, TextView wareNameTxt, LinearLayout priceAreaLayout, TextView currentPriceTxt, TextView oldPriceTxt) {
        // A null item hides its slot and leaves it without a click listener.
        if (itemsBean == null) {
            frameLayout.setVisibility(View.GONE);
            return;
        }

        frameLayout.setVisibility(View.VISIBLE);
        // Selection here needs canbuy exactly "1"; any other value gets the plain unselected
        // background.
        if ("1".equals(itemsBean.getCanbuy()) && mFrameCurrentSelect == null) {
            mFrameCurrentSelect = frameLayout;
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F), Color.parseColor("#ed814c"));
            bgDrawable.setColor(Color.parseColor("#ffffff"));
            bgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
            mFrameCurrentSelect.setBackground(bgDrawable);

            // Keeps mIntSelectIndex aligned with the slot, which is the same as the item's
            // position in mListWares.
            if (frameLayout == mFrameCz1) {
                mIntSelectIndex = 0;
            } else if (frameLayout == mFrameCz2) {
                mIntSelectIndex = 1;
            } else if (frameLayout == mFrameCz3) {
                mIntSelectIndex = 2;
            }
        } else {
            // Unselected look: white rounded fill with no stroke, the same drawable the click
            // handlers use to clear the previous selection.
            GradientDrawable unSelectBgDrawable = new GradientDrawable();
            unSelectBgDrawable.setColor(Color.parseColor("#ffffff"));
            unSelectBgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
            frameLayout.setBackground(unSelectBgDrawable);
        }

        // Every shown slot is clickable, including non-buyable ones; buyability is checked again
        // only when the pay button is pressed.
        frameLayout.setOnClickListener(mClickListener);

        // Server strings arrive URL-encoded and are decoded before display. An empty tag uses
        // INVISIBLE rather than GONE, so the slot keeps its layout height.
        String tag = itemsBean.getTag();
        if (!TextUtils.isEmpty(tag)) {
            textDesTxt.setVisibility(View.VISIBLE);
            textDesTxt.setText(URLDecoder.decode(tag));
        } else {
            textDesTxt.setVisibility(View.INVISIBLE);
        }

        String waresname = itemsBean.getWaresname();
        if (!TextUtils.isEmpty(waresname)) {
            wareNameTxt.setText(URLDecoder.decode(waresname));
        } else {
            wareNameTxt.setText("");
        }

        // With no current price, the whole price row becomes invisible and the price text keeps
        // whatever it held before.
        String nprice = itemsBean.getNprice();
        if (!TextUtils.isEmpty(nprice)) {
            currentPriceTxt.setText(URLDecoder.decode(nprice));
            priceAreaLayout.setVisibility(View.VISIBLE);
        } else {
            priceAreaLayout.setVisibility(View.INVISIBLE);
        }

        // Old price is shown with a currency prefix; an empty value clears the text instead of
        // hiding the view.
        String oldPrice = itemsBean.getOprice();
        if (!TextUtils.isEmpty(oldPrice)) {
            oldPriceTxt.setText("¥ " + URLDecoder.decode(oldPrice));
        } else {
            oldPriceTxt.setText("");
        }
    }

    /**
     * Posts the getUserVipInfo action, stores whether the user is VIP in SharedPreferences and
     * shows either the expiry date or the open-now prompt. A network failure is ignored.
     */
    private void getUserVipData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(this, "https://app.vipgame.example//miniapp/com/vip/vip.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // Status 0 is success. isvip exactly "1" counts as VIP; any other value stores
                // false.
                VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);
                if (vipInfoBean.getStatus() == 0) {
                    String isVip = vipInfoBean.getIsvip();
                    SharedPreferencesUtil.getInstance(CzVipActivity.this).setIsVip("1".equals(isVip));
                    if ("1".equals(isVip)) {
                        String expire_date = vipInfoBean.getExpire_date();
                        mTextVipInfo.setText("VIP到期: " + expire_date);
                    } else {
                        mTextVipInfo.setText("立即开通享受权益");
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Runs on back, on payment success and on any other finish. It drops handler callbacks,
     * including a pending reset of isCreateOrder. It then calls CzVipManager's listener only when
     * UserAccountUtil.canUseVip reports true.
     */
    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The listener is called only when it is set and the user can use VIP, so leaving without
        // buying does not trigger it.
        if (UserAccountUtil.canUseVip(this) && CzVipManager.getInstance().getmOnPaySuccess() != null) {
            CzVipManager.getInstance().getmOnPaySuccess().onSuccess();
        }
    }

    /**
     * Handles every click from mClickListener. Selection, checkbox and support clicks sit in the
     * first if-chain. Pay and agreement clicks are in a second chain, so one id never runs
     * branches in both.
     */
    private void onPageViewClick(View v) {
        // When mAntiShake.check(v) returns true the click is dropped before any handling.
        if (mAntiShake.check(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_back) {
            //退出当前页面
            finish();
        } else if (id == R.id.fl_cz1) {
            //点击了充值1
            if (mFrameCurrentSelect != null) {
                // Clears the stroke from the previously selected slot before the new one is
                // highlighted; without it two slots would look selected.
                GradientDrawable unSelectBgDrawable = new GradientDrawable();
                unSelectBgDrawable.setColor(Color.parseColor("#ffffff"));
                unSelectBgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
                mFrameCurrentSelect.setBackground(unSelectBgDrawable);
            }

            // The new slot gets the highlight stroke and its index is stored; the three slot
            // branches differ only in slot and index.
            mFrameCurrentSelect = mFrameCz1;
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F), Color.parseColor("#ed814c"));
            bgDrawable.setColor(Color.parseColor("#ffffff"));
            bgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
            mFrameCz1.setBackground(bgDrawable);

            mIntSelectIndex = 0;

        } else if (id == R.id.fl_cz2) {
            //点击了充值2
            if (mFrameCurrentSelect != null) {
                GradientDrawable unSelectBgDrawable = new GradientDrawable();
                unSelectBgDrawable.setColor(Color.parseColor("#ffffff"));
                unSelectBgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
                mFrameCurrentSelect.setBackground(unSelectBgDrawable);
            }

            mFrameCurrentSelect = mFrameCz2;
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F), Color.parseColor("#ed814c"));
            bgDrawable.setColor(Color.parseColor("#ffffff"));
            bgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
            mFrameCz2.setBackground(bgDrawable);

            mIntSelectIndex = 1;

        } else if (id == R.id.fl_cz3) {
            //点击了充值3
            if (mFrameCurrentSelect != null) {
                GradientDrawable unSelectBgDrawable = new GradientDrawable();
                unSelectBgDrawable.setColor(Color.parseColor("#ffffff"));
                unSelectBgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
                mFrameCurrentSelect.setBackground(unSelectBgDrawable);
            }

            mFrameCurrentSelect = mFrameCz3;

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setStroke(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F), Color.parseColor("#ed814c"));
            bgDrawable.setColor(Color.parseColor("#ffffff"));
            bgDrawable.setCornerRadius(ScreenUtils.getFitScreenSizeDp2Px(CzVipActivity.this, 2.0F));
            mFrameCz3.setBackground(bgDrawable);

            mIntSelectIndex = 2;

        } else if (id == R.id.iv_kefu) {
            //点击了联系客服
            boolean isInstall = ApkFile.isAPKinstall(this, "com.tencent.mm");
            // Contacting support needs the WeChat client; without it a toast is shown and nothing
            // else happens.
            if (!isInstall) {
                ToastUtils.showShortToast(this, "您的设备未安装微信客户端");
                return;
            }
            // The action is handed to ClickUtil under method "OpenWxfk".
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenWxfk");
            ClickUtil.click(this, clickBean);
        } else if (id == R.id.fl_check_box) {
            // Ticked goes to unticked: the image is removed, the circle becomes an outline and
            // shrinks to the smaller size.
            if (mBooleanHasSelectCheckBox) {
                mImageCheckBox.setImageDrawable(null);

                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setShape(GradientDrawable.OVAL);
                bgDrawable.setStroke(ScreenUtils.dp2px(this, 1), Color.parseColor("#5073eb"));
                mViewCheckBoxBg.setBackground(bgDrawable);

                LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg, mIntCheckBoxBgUnSelectSize, mIntCheckBoxBgUnSelectSize, null);
            } else {
                // Unticked goes to ticked: the tick image is shown, the circle is filled and grows
                // to the larger size.
                mImageCheckBox.setImageResource(R.mipmap.g);

                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setShape(GradientDrawable.OVAL);
                bgDrawable.setColor(Color.parseColor("#5073eb"));
                mViewCheckBoxBg.setBackground(bgDrawable);

                LayoutParamsUtil.setFrameLayoutParams(mViewCheckBoxBg, mIntCheckBoxBgSelectSize, mIntCheckBoxBgSelectSize, null);
            }
            // The flag is flipped after the view update, so each branch reads the state it is
            // leaving.
            mBooleanHasSelectCheckBox = !mBooleanHasSelectCheckBox;
        }
        // Pay button path: WeChat must be installed, the selection must be valid, the user must be
        // logged in and the product buyable. Only then does the order request run, after
        // confirmation if the confirm flag is on.
        if (id == R.id.fl_lijikaitong) {
            boolean isInstall = ApkFile.isAPKinstall(this, "com.tencent.mm");
            if (!isInstall) {
                ToastUtils.showShortToast(this, "您的设备未安装微信客户端");
                return;
            }
            // Guards the list access below. Example: with 2 items, indexes 0 and 1 pass, while -1
            // or 2 silently do nothing.
            if (mIntSelectIndex >= 0 && mListWares != null && mListWares.size() > 0 && mListWares.size() > mIntSelectIndex) {

                // Not logged in: the login overlay is shown and this tap ends. After login the
                // overlay is cleared and VIP status is refreshed, and the user must tap pay again.
                if (!SharedPreferencesUtil.getInstance(this).getIsWxLogin()) {
                    //未登录则先弹出微信登录
                    FloatShowUtil.showWxLoginFloat(CzVipActivity.this, mFrameFloat, new IOnWxLoginOrBind() {
                        @Override
                        public void onBindOrLoginResult(UserAccountBean userAccountBean) {
                            //清空掉，再隐藏掉
                            mFrameFloat.setVisibility(View.GONE);
                            // Clearing the overlay's children stops a later overlay from stacking
                            // on top of the login views.
                            mFrameFloat.removeAllViews();

                            //获取用户vip并展示
                            getUserVipData();
                        }
                    });
                    return;
                }

                // The item is read at tap time, so a selection change after this point does not
                // affect the order built below.
                final VipWaresBean.ItemsBean itemsBean = mListWares.get(mIntSelectIndex);
                if (itemsBean == null) {
                    return;
                }

                // Only canbuy exactly "0" blocks here, showing the decoded buymsg when present;
                // any other value continues to payment.
                if ("0".equals(itemsBean.getCanbuy())) {
                    String buymsg = itemsBean.getBuymsg();
                    if (!TextUtils.isEmpty(buymsg)) {
                        ToastUtils.showShortToast(URLDecoder.decode(buymsg));
                    }
                    return;
                }

                // Builds the order request and starts WeChat pay; it is run either directly or
                // from the confirm overlay's button.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // isCreateOrder blocks a second order while one request is pending and for
                        // 3 seconds after its reply, so repeated taps or confirms do not create
                        // duplicate orders.
                        if (isCreateOrder) {
                            return;
                        }

                        isCreateOrder = true;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("waresid", itemsBean.getWaresid());

                        // Posts the selected product's waresid to the create-order endpoint.
                        HttpUtil.getInstance().postFormRequest(CzVipActivity.this, "https://app.vipgame.example//miniapp/com/vip/pay/wx/createOrder.ashx", param, "", new HttpUtil.DataCallBack() {
                            @Override
                            public void requestSuccess(String result) throws Exception {
                                // Reset is scheduled before any parsing, so even an empty, invalid
                                // or failed-status reply frees the flag after 3000 ms.
                                if (mHandler != null) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isCreateOrder = false;
                                        }
                                    }, 3000);
                                }

                                // Empty or null replies end here with no feedback; the flag still
                                // clears on the delay set above.
                                if (TextUtils.isEmpty(result)) {
                                    return;
                                }

                                WxPayCreateOrderBean wxPayCreateOrderBean = mGson.fromJson(result, WxPayCreateOrderBean.class);
                                if (wxPayCreateOrderBean == null) {
                                    return;
                                }

                                // Status 0 carries the payment parameters in orderData; any other
                                // status goes to RequestFailStausUtil with its third argument set
                                // to true.
                                if (wxPayCreateOrderBean.getStatus() == 0) {
                                    WxPayCreateOrderBean.OrderDataBean orderDataBean = wxPayCreateOrderBean.getOrderData();
                                    if (orderDataBean == null) {
                                        return;
                                    }

                                    String appid = orderDataBean.getAppid();
                                    String partnerid = orderDataBean.getPartnerid();
                                    String prepayid = orderDataBean.getPrepayid();
                                    String aPackage = orderDataBean.getPackagevalue();
                                    String noncestr = orderDataBean.getNoncestr();
                                    String timestamp = orderDataBean.getTimestamp();
                                    String sign = orderDataBean.getSign();

                                    String orderid = orderDataBean.getOrderid();

                                    // All eight fields must be non-empty or the payment is not
                                    // started; the order id is required even though WeChat pay
                                    // itself uses only the other seven.
                                    if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(prepayid) || TextUtils.isEmpty(aPackage) || TextUtils.isEmpty(noncestr) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(orderid)) {
                                        return;
                                    }
                                    // Registers the app id returned by the server before sending,
                                    // so the request is tied to that app id.
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(CzVipActivity.this, appid, false);
                                    msgApi.registerApp(appid);

                                    // prepayid, package and sign are URL-decoded while the other
                                    // fields are passed as received; the server's encoding must
                                    // match this split.
                                    PayReq request = new PayReq();
                                    request.appId = appid;
                                    request.partnerId = partnerid;
                                    request.prepayId = URLDecoder.decode(prepayid);
                                    request.packageValue = URLDecoder.decode(aPackage);
                                    request.nonceStr = noncestr;
                                    request.timeStamp = timestamp;
                                    request.sign = URLDecoder.decode(sign);

                                    // The order id travels in the request's extData.
                                    request.extData = orderid;

                                    //发起微信支付，开始调起微信支付界面
                                    msgApi.sendReq(request);

                                    // The success callback is stored on IndexActivity, so it can
                                    // only run while that activity is alive; if it is gone,
                                    // payment still starts but no callback is registered.
                                    final Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                                    if (activity != null) {
                                        ((IndexActivity) activity).setiOnPaySuccess(new IOnPaySuccess() {
                                            @Override
                                            public void onSuccess() {
                                                // On success the VIP flag is stored locally before
                                                // finishing, so the canUseVip check in finish() can
                                                // see it.
                                                SharedPreferencesUtil.getInstance(CzVipActivity.this).setIsVip(true);
                                                ToastUtils.showShortToast("VIP升级成功，已开启无限畅玩");

                                                // The caller gets RESULT_OK with "paysuccess" set to
                                                // true; finish() then also runs the CzVipManager
                                                // check.
                                                Intent intent = new Intent();
                                                intent.putExtra("paysuccess", true);
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                    }
                                } else {
                                    // Non-zero status is handed to RequestFailStausUtil with the
                                    // raw reply.
                                    RequestFailStausUtil.handlerRequestErrorStatus(CzVipActivity.this, result, true);
                                }
                            }

                            @Override
                            public void requestFailure(Request request, IOException e) {
                                // On a network failure the flag is cleared at once, so the user
                                // can retry without waiting.
                                isCreateOrder = false;
                            }
                        });
                    }
                };

                // With confirmation on, the agreement checkbox must be ticked before the confirm
                // overlay appears; the order is created only from its button.
                if ("1".equals(mStringShow_pay_confirm)) {

                    if (!mBooleanHasSelectCheckBox) {
                        ToastUtils.showShortToast("请先同意会员服务协议");
                        return;
                    }
                    // Missing price or name is shown as an empty string in the overlay rather than
                    // as null.
                    String nprice = itemsBean.getNprice();
                    if (TextUtils.isEmpty(nprice)) {
                        nprice = "";
                    } else {
                        nprice = URLDecoder.decode(nprice);
                    }

                    String waresname = itemsBean.getWaresname();
                    if (TextUtils.isEmpty(waresname)) {
                        waresname = "";
                    } else {
                        waresname = URLDecoder.decode(waresname);
                    }
                    FloatShowUtil.showConfirmPayFloat(this, mFrameFloat, nprice, waresname, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... objects) {
                            payRunnable.run();
                        }
                    });
                } else {
                    // With confirmation off, the order request starts right away on this tap.
                    payRunnable.run();
                }

            }
        } else if (id == R.id.tv_huiyuanxieyi || id == R.id.tv_huiyuanxieyi_confirm) {
            //点击了会员协议
            try {
                // Member agreement, from either link, opens in the app's "WebView" handler with a
                // config JSON holding the page URL.
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebView");
                config.put("url", "https://app.vipgame.example//miniapp/com/page/vip_fwxy.aspx");
                clickBean.setConfig(config.toString());
                ClickUtil.click(CzVipActivity.this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.tv_yonghuxieyi) {
            //点击了用户协议
            try {
                // User agreement opens a bundled asset page through the "WebViewWithoutParams"
                // handler.
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url", "file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(config.toString());
                ClickUtil.click(CzVipActivity.this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main-thread handler used only for the delayed isCreateOrder reset; finish() removes its
     * pending callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
}
