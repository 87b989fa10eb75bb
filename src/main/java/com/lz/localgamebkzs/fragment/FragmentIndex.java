/*
 * Home page fragment. Each time it becomes visible it may ask the host to check the version, loads
 * the avatar and VIP badge when the stored getIsWxLogin flag is set, and redraws the lock badges.
 * Taps go through one CustClickListener into onPageViewClick. That method starts a quiz directly
 * (gated by tili), opens the timed quiz, or opens a category quiz from fl_index_xbtz, which maps
 * view ids to type codes. Locked entries go through LockUtil.unLockScene. Its callback type
 * decides whether the quiz opens at once or is stored on the host as a runnable to run after a VIP
 * purchase. Either path marks the type unlocked and redraws the badges.
 */
package com.lz.localgamebkzs.fragment;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.R;
import com.lz.localgamebkzs.activity.DaTiActivity;
import com.lz.localgamebkzs.activity.IndexActivity;
import com.lz.localgamebkzs.activity.JSDATIActivity;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.LockPointBean;
import com.lz.localgamebkzs.bean.UserInfoBean;
import com.lz.localgamebkzs.bean.VipInfoBean;
import com.lz.localgamebkzs.interfac.CustClickListener;
import com.lz.localgamebkzs.interfac.IOnBtnClick;
import com.lz.localgamebkzs.interfac.IUnlockSuccess;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.ClickUtil;
import com.lz.localgamebkzs.utils.FloatShowUtil;
import com.lz.localgamebkzs.utils.GlideUtils.GlideUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.HttpUtil;
import com.lz.localgamebkzs.utils.LockUtil;
import com.lz.localgamebkzs.utils.PageUtils;
import com.lz.localgamebkzs.utils.RequestFailStausUtil;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.lz.localgamebkzs.utils.ToastUtils;
import com.lz.localgamebkzs.view.MyScrollViewWithListener;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

public class FragmentIndex extends BaseLazyFragment {

    protected ImageView iv_user_head, iv_user_vipzuan;
    protected FrameLayout ffl_user_head;
    protected View root_view;

    /**
     * A single shared listener. Each registered view ends up in onPageViewClick, which branches on
     * the view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };
    /**
     * Maps a category view id to the type code passed to LockUtil and DaTiActivity. def_xbtz fills
     * it and registers the click listener on each key.
     */
    private HashMap<Integer, String> fl_index_xbtz = new HashMap<>();

    @Override
    protected void onPageVisible() {
        // Runs before the user data requests; only the host decides whether a check is due.
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }
        checkUserInfo();
        resumeLockStatus();
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_index;
    }

    @Override
    protected void initView(View view) {
        // Stored first because def_xbtz and resumeLockStatus look views up through root_view.
        root_view = view;
        iv_user_head = view.findViewById(R.id.iv_user_head);
        iv_user_vipzuan = view.findViewById(R.id.iv_user_vipzuan);
        view.findViewById(R.id.ffl_user_head).setOnClickListener(mClickListener);
        view.findViewById(R.id.btn_ksdt).setOnClickListener(mClickListener);
        view.findViewById(R.id.ll_jsdati).setOnClickListener(mClickListener);
        TextView jingsutxt = view.findViewById(R.id.jingsutxt);
        jingsutxt.setText(Html.fromHtml("<font color=#f23e0b>竞速</font>答题"));
        View viewTitleBg = view.findViewById(R.id.viewTitleBg);
        MyScrollViewWithListener scrollViewWithListener = view.findViewById(R.id.scrollview);
        // The title background fades in over this many pixels of scroll.
        int maxH = scaleSize(5);
        scrollViewWithListener.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY <= 0) {
                    viewTitleBg.setAlpha(0);
                } else if (scrollY >= maxH) {
                    viewTitleBg.setAlpha(1f);
                } else {
                    viewTitleBg.setAlpha(scrollY * 1.0f / maxH);
                }
            }
        });
        OverScrollDecoratorHelper.setUpOverScroll(scrollViewWithListener);
        // Must stay after root_view is set, since it calls findViewById on it.
        def_xbtz();
    }

    private void onPageViewClick(View view) {
        // Drops repeated taps that AntiShake rejects.
        if (mAntiShake.check(view)) return;
        int viewId = view.getId();
        if (viewId == R.id.btn_ksdt) {
            gotoDaTi_hastili("bk");
            return;
        }
        if (viewId == R.id.ffl_user_head) {
            PageUtils.selectPage(mActivity, IndexActivity.MENU_MINE, null);
            return;
        }
        if (viewId == R.id.ll_jsdati) {
            goto_jsDatiActivity(view, "js");
            return;
        }

        // Any id not handled above is matched against the category map by a linear scan.
        // Integer.equals works here because viewId is autoboxed.
        for (HashMap.Entry<Integer, String> fl : fl_index_xbtz.entrySet()) {
            if (fl.getKey().equals(viewId)) {
                goto_DaTiActivity(view, fl.getKey(), fl.getValue());
                return;
            }
        }
    }


    /**
     * 获取用户头像
     */
    public void getUserData() {
        // Sent as a form post with one action field. An empty response is ignored, and a network
        // failure is silently dropped.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.example//webservice/account/UserInfo.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UserInfoBean infoBean = mGson.fromJson(result, UserInfoBean.class);
                // Status 0 means success. Any other status goes to RequestFailStausUtil along with
                // the raw response.
                if (infoBean.getStatus() == 0) {

                    String headurl = infoBean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)) {
                        // The head URL arrives encoded and is decoded before Glide loads it as a
                        // circle.
                        GlideUtil.loadCircleBitmap(mActivity, iv_user_head, URLDecoder.decode(headurl));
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
     * 获取用户VIP信息
     */
    private void getUserVipData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://api.example//miniapp/com/vip/vip.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                VipInfoBean infoBean = mGson.fromJson(result, VipInfoBean.class);
                if (infoBean.getStatus() == 0) {
                    String isvip = infoBean.getIsvip();
                    // The flag is persisted as true only when isvip is exactly "1". Any other
                    // value, including null, counts as non-VIP and also shows the grey badge.
                    SharedPreferencesUtil.getInstance(mActivity).setIsVip("1".equals(isvip));
                    if ("1".equals(isvip)) {
                        iv_user_vipzuan.setImageResource(R.mipmap.index_v_l);
                    } else {
                        iv_user_vipzuan.setImageResource(R.mipmap.index_v_g);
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
     * 判断用户是否登录并获取用户信息
     */
    protected void checkUserInfo() {
        // Without the flag no request is made, and both images are reset to their defaults. A
        // previous user's avatar therefore does not stay on screen after logout.
        boolean iswxLogin = SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin();
        if (iswxLogin) {
            getUserVipData();
            getUserData();
        } else {
            iv_user_head.setImageResource(R.mipmap.head_def);
            iv_user_vipzuan.setImageResource(R.mipmap.index_v_g);
        }

    }

    protected void def_xbtz() {
        // Replaced with a new map so that repeated calls do not build on old entries.
        fl_index_xbtz = new HashMap<>();
        fl_index_xbtz.put(R.id.index_fl_ls, "ls");
        fl_index_xbtz.put(R.id.index_fl_cs, "cs");
        fl_index_xbtz.put(R.id.index_fl_wx, "wx");
        fl_index_xbtz.put(R.id.index_fl_zr, "zr");
        fl_index_xbtz.put(R.id.index_fl_wl, "wl");
        fl_index_xbtz.put(R.id.index_fl_hx, "hx");
        fl_index_xbtz.put(R.id.index_fl_tw, "tw");
        fl_index_xbtz.put(R.id.index_fl_yy, "yy");

        for (HashMap.Entry<Integer, String> fl : fl_index_xbtz.entrySet()) {
            // Each id here must exist in fragment_index, or findViewById returns null and this
            // throws.
            root_view.findViewById(fl.getKey()).setOnClickListener(mClickListener);
        }
    }

    //进入竞速闯关
    protected void goto_jsDatiActivity(View view, final String mtype) {
        // The lock state is read before unLockScene, which decides from it whether to prompt.
        LockPointBean lockPointBean = LockUtil.checkUnLockStatus(mtype);
        final Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, JSDATIActivity.class);
                // For example, mtype "js" gives the extra "tl_js".
                intent.putExtra("gk_scene", "tl_" + mtype);
                startActivity(intent);
            }
        };
        // Passes false here, while the category path passes true. The two paths also differ in how
        // type 2 is handled.
        LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), lockPointBean, false, new IUnlockSuccess() {
            @Override
            public void onSuccess(int type) {
                // Types 0, 1, 2 and 4 unlock and enter at once. Types 3 and 5 wait for a VIP
                // purchase: the stored runnable first hides and clears the float layer, then does
                // the same steps. Any other type does nothing.
                switch (type) {
                    case 0:
                    case 2:
                    case 4:
                    case 1:
                        SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype, true);
                        resumeLockStatus();
                        intoRunnable.run();
                        break;
                    case 3:
                    case 5:
                        mActivity.setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getmFrameFloat().setVisibility(View.GONE);
                                mActivity.getmFrameFloat().removeAllViews();
                                SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype, true);
                                resumeLockStatus();
                                intoRunnable.run();
                            }
                        });
                        break;
                }
            }
        });
    }


    /**
     * Same flow as goto_jsDatiActivity but opens DaTiActivity with the type and both scene extras.
     * Here type 2 also waits for a VIP purchase instead of entering at once.
     */
    protected void goto_DaTiActivity(View view, Integer vid, final String mtype) {
        LockPointBean lockPointBean = LockUtil.checkUnLockStatus(mtype);
        final Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, DaTiActivity.class);
                intent.putExtra("mtype", mtype);
                // For example, a category code "ls" yields gk_scene "tl_ls" and ts_scene "ts_ls".
                intent.putExtra("gk_scene", "tl_" + mtype);
                intent.putExtra("ts_scene", "ts_" + mtype);
                startActivity(intent);
            }
        };
        LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), lockPointBean, true, new IUnlockSuccess() {
            @Override
            public void onSuccess(int type) {
                switch (type) {
                    case 0:
                    case 4:
                    case 1:
                        SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype, true);
                        resumeLockStatus();
                        intoRunnable.run();
                        break;
                    case 2:
                    case 3:
                    case 5:
                        mActivity.setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getmFrameFloat().setVisibility(View.GONE);
                                mActivity.getmFrameFloat().removeAllViews();
                                SharedPreferencesUtil.getInstance(mActivity).setUnLock(mtype, true);
                                resumeLockStatus();
                                intoRunnable.run();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Redraws every lock badge from LockUtil's current state. It runs on each visible pass and
     * after every unlock, so the badges follow changes stored elsewhere.
     */
    private void resumeLockStatus() {
        for (HashMap.Entry<Integer, String> fl : fl_index_xbtz.entrySet()) {
            LockPointBean lockPointBean = LockUtil.checkUnLockStatus(fl.getValue());
            LinearLayout linearLayout = root_view.findViewById(fl.getKey());
            // Assumes each category layout has an ImageView as its third child. A different layout
            // would make this cast or the calls below fail.
            ImageView iv_ksp = (ImageView) linearLayout.getChildAt(2);
            // Only the ad and VIP lock types change the badge image. Any other value keeps the image
            // it already has.
            if (LockUtil.LOCK_AD.equals(lockPointBean.getLocktype())) {
                iv_ksp.setImageResource(R.mipmap.icon_ksp);
            }
            if (LockUtil.LOCK_VIP.equals(lockPointBean.getLocktype())) {
                iv_ksp.setImageResource(R.mipmap.index_vip);
            }

            if (lockPointBean.isUnlock()) {
                // Locked category badges become INVISIBLE and keep their space, while the timed
                // quiz badge below becomes GONE.
                iv_ksp.setVisibility(View.INVISIBLE);
            } else {
                iv_ksp.setVisibility(View.VISIBLE);
            }
        }

        LockPointBean l_js = LockUtil.checkUnLockStatus("js");
        ImageView iv_ksp_js = root_view.findViewById(R.id.iv_jsdt_ksp);
        if (LockUtil.LOCK_AD.equals(l_js.getLocktype())) {
            iv_ksp_js.setImageResource(R.mipmap.icon_ksp);
        }
        if (LockUtil.LOCK_VIP.equals(l_js.getLocktype())) {
            iv_ksp_js.setImageResource(R.mipmap.index_vip);
        }
        if (l_js.isUnlock()) {
            iv_ksp_js.setVisibility(View.GONE);
        } else {
            iv_ksp_js.setVisibility(View.VISIBLE);
        }
    }

    //有体力时直接进入答题，否则弹出体力不足浮层
    protected void gotoDaTi_hastili(final String mtype) {
        // The only caller passes "bk", giving the scene "tl_bk". This same string is used for the
        // tili check, for clearing, and for the ad upload tag "tili_tl_bk".
        String tiliScene = "tl_" + mtype;
        final FrameLayout flFloat = mActivity.getmFrameFloat();
        final Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, DaTiActivity.class);
                intent.putExtra("mtype", mtype);
                intent.putExtra("gk_scene", "tl_" + mtype);
                intent.putExtra("ts_scene", "ts_" + mtype);
                startActivity(intent);
            }
        };
        if (TiLiUtil.hasTili(mActivity, tiliScene)) {
            intoRunnable.run();
        } else {
            // The float's callback gets args[0] as an int. A null or empty args array is ignored.
            FloatShowUtil.showNoTiliFloat(mActivity, flFloat, 0, new IOnBtnClick() {
                // Set while a rewarded ad is pending and reset on success or failure, so repeated
                // taps on the ad button start only one ad.
                private boolean isShowAd;

                @Override
                public void onClick(Object... args) {
                    if (args != null) {
                        if (args.length > 0) {
                            int type = (int) args[0];
                            if (type == 0) {
                                if (isShowAd) return;
                                isShowAd = true;
                                AdPlayUtil.getInstance(mActivity).playJlAd(mActivity, new AdPlayUtil.AdPlayStatus() {
                                    @Override
                                    public void playShow(AdShowBean showBean) {
                                    }

                                    @Override
                                    public void playSuccess(AdSuccessBean successBean) {
                                        // The float is hidden and emptied and the scene's tili is
                                        // cleared before the quiz starts. The ad action is
                                        // uploaded afterwards, and only when the ad returned a
                                        // result bean.
                                        flFloat.setVisibility(View.GONE);
                                        flFloat.removeAllViews();
                                        TiLiUtil.clearTili(mActivity, tiliScene);
                                        isShowAd = false;
                                        intoRunnable.run();
                                        if (successBean != null) {
                                            GameActionUpLoadUtil.submitAdAction(mActivity, "tili_" + tiliScene, successBean.getType(), successBean.getCodeid(), successBean.getClickCnt());

                                        }
                                    }

                                    @Override
                                    public void playFailed(AdErrorBean errorBean) {
                                        isShowAd = false;
                                        if (errorBean != null) {
                                            // ERROR_CODE_NOT_FINISH gets no toast; every other
                                            // error code shows a load-failure toast.
                                            if (errorBean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH)
                                                ToastUtils.showShortToast("广告加载失败");
                                        }
                                    }
                                });
                            } else if (type == 1) {//充值会员
                                // Type 1 hands a click bean with method "czVip" to ClickUtil.
                                // Other type values do nothing.
                                ClickBean clickBean = new ClickBean();
                                clickBean.setMethod("czVip");
                                ClickUtil.click(mActivity, clickBean);
                            }
                        }
                    }
                }
            });
        }
    }

}
