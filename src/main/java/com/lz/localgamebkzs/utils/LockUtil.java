/*
 * Decides whether a game mode may be entered and drives its unlock flow. checkUnLockStatus looks a
 * mode key up in the fixed LOCK_TABLE, treating unknown keys as free. It marks a mode unlocked
 * when it is free or when SharedPreferencesUtil records it as unlocked. unLockScene then either
 * reports success at once or opens FloatShowUtil's unlock overlay, choosing the result codes its
 * buttons will report from the lock type and vipOnly. The ad button plays a rewarded ad through
 * AdPlayUtil and uploads the action. The VIP button reports first, then opens the VIP screen
 * through ClickUtil.
 */
package com.lz.localgamebkzs.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.lz.localgamebkzs.App;
import com.lz.localgamebkzs.bean.ClickBean;
import com.lz.localgamebkzs.bean.LockPointBean;
import com.lz.localgamebkzs.interfac.IOnBtnClick;
import com.lz.localgamebkzs.interfac.IUnlockSuccess;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.util.HashMap;

/**
 * 玩法加锁: 固定的加锁表, locktype "0" 免费, "1" 看视频解锁, "2" 开通会员解锁.
 * unLockScene 的结果: 0 已解锁, 1 看完视频, 2 locktype "2" 看完视频 (vipOnly 时为去开通会员),
 * 3 locktype "1" 去开通会员, 4 会员直接可用, 5 locktype "2" 去开通会员
 */
public class LockUtil {

    public static final String LOCK_FREE = "0";
    public static final String LOCK_AD = "1";
    public static final String LOCK_VIP = "2";

    /**
     * Filled only in the static block below and only read afterwards.
     */
    private static final HashMap<String, String> LOCK_TABLE = new HashMap<>();

    static {
        // 首页分类
        LOCK_TABLE.put("ls", LOCK_FREE);
        LOCK_TABLE.put("cs", LOCK_FREE);
        LOCK_TABLE.put("wx", LOCK_AD);
        LOCK_TABLE.put("zr", LOCK_AD);
        LOCK_TABLE.put("wl", LOCK_AD);
        LOCK_TABLE.put("hx", LOCK_VIP);
        LOCK_TABLE.put("tw", LOCK_VIP);
        LOCK_TABLE.put("yy", LOCK_VIP);
        // 竞速答题
        LOCK_TABLE.put("js", LOCK_AD);
        // 挑战
        LOCK_TABLE.put("zm", LOCK_FREE);
        LOCK_TABLE.put("gs", LOCK_AD);
        LOCK_TABLE.put("yd", LOCK_AD);
        LOCK_TABLE.put("jk", LOCK_VIP);
    }

    /**
     * 查询加锁状态; 表里没有的玩法不加锁
     */
    public static LockPointBean checkUnLockStatus(String type) {
        String locktype = LOCK_TABLE.get(type);
        if (locktype == null) {
            locktype = LOCK_FREE;
        }
        LockPointBean bean = new LockPointBean();
        bean.setType(type);
        bean.setLocktype(locktype);
        Context context = App.getInstance();
        // Free modes count as unlocked regardless of the stored flag; other modes need the stored
        // per-type flag.
        bean.setUnlock(LOCK_FREE.equals(locktype) || SharedPreferencesUtil.getInstance(context).getUnLock(type));
        return bean;
    }

    /**
     * 解锁: 已解锁或会员直接回调, 否则在 flFloat 里弹出解锁浮层
     */
    public static void unLockScene(final Activity activity, final FrameLayout flFloat, final LockPointBean bean,
                                   boolean vipOnly, final IUnlockSuccess unlockSuccess) {
        // A null bean is treated as unlocked and reports 0.
        if (bean == null || bean.isUnlock()) {
            unlockSuccess.onSuccess(0);
            return;
        }
        // VIP is checked after the unlock flag, so a mode that is already unlocked reports 0 even
        // for a VIP user.
        if (UserAccountUtil.canUseVip(activity)) {
            unlockSuccess.onSuccess(4);
            return;
        }
        final int adResult;
        final int vipResult;
        // Traced cases: lock type "1" gives ad 1 and VIP 3. Any other type with vipOnly gives no
        // ad option (-1) and VIP 2. Otherwise the result is ad 2 and VIP 5.
        if (LOCK_AD.equals(bean.getLocktype())) {
            adResult = 1;
            vipResult = 3;
        } else if (vipOnly) {
            adResult = -1;
            vipResult = 2;
        } else {
            adResult = 2;
            vipResult = 5;
        }
        // The ad button shows whenever adResult is positive, so only the vipOnly, non-ad case
        // shows the single join-VIP button, whose tag is 1.
        FloatShowUtil.showUnlockFloat(activity, flFloat, adResult > 0, new IOnBtnClick() {
            // 防止重复拉起广告
            private boolean isShowAd;

            @Override
            public void onClick(Object... args) {
                // Ignores calls that carry no position.
                if (args == null || args.length == 0) {
                    return;
                }
                int pos = (int) args[0];
                if (pos == 0) {
                    // A second press while an ad is already playing does nothing.
                    if (isShowAd) return;
                    isShowAd = true;
                    AdPlayUtil.getInstance(activity).playJlAd(activity, new AdPlayUtil.AdPlayStatus() {
                        @Override
                        public void playShow(AdShowBean showBean) {
                        }

                        @Override
                        public void playSuccess(AdSuccessBean successBean) {
                            // The flag is cleared so the button works again after the ad.
                            isShowAd = false;
                            // The overlay closes before the caller is told. The action is uploaded
                            // only when the SDK supplied a success bean.
                            FloatShowUtil.hideFloat(flFloat);
                            unlockSuccess.onSuccess(adResult);
                            if (successBean != null) {
                                GameActionUpLoadUtil.submitAdAction(activity, "unlock_" + bean.getType(),
                                        successBean.getType(), successBean.getCodeid(), successBean.getClickCnt());
                            }
                        }

                        @Override
                        public void playFailed(AdErrorBean errorBean) {
                            isShowAd = false;
                            // An ad closed before it finished shows no toast; any other error
                            // does. In both cases the flag is cleared so the user can try again.
                            if (errorBean != null && errorBean.getErrorCode() != AdPlayUtil.ERROR_CODE_NOT_FINISH) {
                                ToastUtils.showShortToast("广告加载失败");
                            }
                        }
                    });
                } else if (pos == 1) {
                    // 先登记购买后的动作, 再去开通会员; 浮层留着, 由购买后的动作关闭
                    unlockSuccess.onSuccess(vipResult);
                    ClickBean clickBean = new ClickBean();
                    clickBean.setMethod("czVip");
                    ClickUtil.click(activity, clickBean);
                }
            }
        });
    }
}
