/*
 * Plays a rewarded video through GDTAdUtil and reduces its stream of events to one outcome per
 * call. Each call builds a PlayTask that listens to the ad events and holds a DogUtil timer set to
 * mIntAllTimeout for the whole run. The first terminal event sets finished and delivers
 * playSuccess or playFailed; terminal events are a close, an error, an ad timeout or the overall
 * timer. Later show and result events are dropped. The singleton keeps the latest context only as
 * a fallback for calls made without an activity.
 */
package com.lz.lzadutis.utils.AdUtils;

import android.app.Activity;
import android.content.Context;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.interfac.IonShowAdStatus;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;
import com.lz.lzadutis.utils.DogUtil;

/**
 * @Description: 广告播放入口. 激励视频走广点通(GDTAdUtil), 结果统一回调 AdPlayStatus(主线程).
 * 每次播放只回调一次结果: playSuccess 或 playFailed; playShow 在广告展示时回调.
 */
public class AdPlayUtil {

    public static final String AD_TYPE_GDT = "gdt";//广告平台: 广点通

    public static final int ERROR_CODE_NOT_FINISH = -1;//未看完就关闭(没有奖励), 调用方不提示
    public static final int ERROR_CODE_LOAD_FAIL = -2;//加载失败(没有广告/参数错误)
    public static final int ERROR_CODE_TIMEOUT = -3;//加载超时

    /**
     * 整个播放任务的超时, 比 GDTAdUtil 自己的加载超时(10000)稍长:
     * GDTAdUtil 正在加载上一个激励广告时会直接返回而不回调, 靠它让调用方也能收到失败.
     */
    private static final int mIntAllTimeout = 12000;

    private static AdPlayUtil instance;
    /**
     * Overwritten by every getInstance call that passes a non-null context.
     */
    private Context mContext;

    public static synchronized AdPlayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AdPlayUtil();
        }
        if (context != null) {
            // Prefers the application context, so the singleton keeps no activity unless the
            // application context is null.
            instance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    private AdPlayUtil() {
    }

    /**
     * 播放激励视频
     *
     * @param activity     Activity
     * @param adPlayStatus 播放结果回调
     */
    public void playJlAd(final Activity activity, final AdPlayStatus adPlayStatus) {
        // Falls back to the stored context when no activity is given. With neither, the call fails
        // with a load error and an empty slot id, and GDTAdUtil is not called.
        Context context = activity != null ? activity : mContext;
        if (context == null) {
            if (adPlayStatus != null) {
                adPlayStatus.playFailed(new AdErrorBean("", ERROR_CODE_LOAD_FAIL, "广告加载失败"));
            }
            return;
        }
        // The slot id is read from shared preferences on every call.
        final String codeid = LzAdAndOcpcSharedPreferencesUtil.getInstance(context).getGDTJlCodeId();
        final PlayTask playTask = new PlayTask(codeid, adPlayStatus);
        // This same timer is handed to GDTAdUtil below. If it fires before any outcome, the task
        // fails with ERROR_CODE_TIMEOUT.
        playTask.allDogUtil = new DogUtil(mIntAllTimeout, new DogUtil.IOnTimeout() {
            @Override
            public void onTimeOut() {//整个任务超时
                playTask.failed(ERROR_CODE_TIMEOUT, "广告加载超时");
            }
        });
        GDTAdUtil.getInstance(context).showJlAd(activity, codeid, playTask, playTask.allDogUtil);
    }

    /**
     * 一次播放的状态: 点击次数, 是否已经回调过结果
     */
    private static class PlayTask implements IonShowAdStatus {
        private final String codeid;
        private final AdPlayStatus adPlayStatus;
        /**
         * Set right after construction in playJlAd, before the load starts.
         */
        private DogUtil allDogUtil;
        /**
         * Holds the last click total reported. It is read only when a rewarded close arrives.
         */
        private int clickCnt;
        /**
         * Prevents a second outcome, for example an ad error that arrives after the overall timer
         * has already reported a timeout.
         */
        private boolean finished;

        PlayTask(String codeid, AdPlayStatus adPlayStatus) {
            this.codeid = codeid;
            this.adPlayStatus = adPlayStatus;
        }

        @Override
        public void onAdShow(String codeid) {
            // A show that arrives after the result is dropped, so callers never see playShow after
            // playSuccess or playFailed.
            if (finished) {
                return;
            }
            if (adPlayStatus != null) {
                adPlayStatus.playShow(new AdShowBean(codeid));
            }
        }

        @Override
        public void onAdClick(String codeid, int clickTimes) {
            // Recorded even after finishing, but used only if a rewarded close follows.
            clickCnt = clickTimes;
        }

        @Override
        public void onAdClose(boolean isReward, String codeid) {
            if (finished) {
                return;
            }
            if (isReward) {//看完了, 获得奖励
                // Marks the task finished before calling out, so an event raised from inside the
                // callback is ignored.
                finish();
                if (adPlayStatus != null) {
                    adPlayStatus.playSuccess(new AdSuccessBean(codeid, AD_TYPE_GDT, clickCnt));
                }
            } else {//未看完就关闭
                // Uses -1, which the code constants mark as a case the caller does not show to the
                // user.
                failed(ERROR_CODE_NOT_FINISH, "广告未播放完成");
            }
        }

        @Override
        public void onAdError(String codeid) {
            failed(ERROR_CODE_LOAD_FAIL, "广告加载失败");
        }

        @Override
        public void onTimeOut(String codeid) {
            failed(ERROR_CODE_TIMEOUT, "广告加载超时");
        }

        /**
         * Every failure path goes through here, so the finished check gives at most one playFailed
         * per task.
         */
        private void failed(int errorCode, String errorMsg) {
            if (finished) {
                return;
            }
            finish();
            if (adPlayStatus != null) {
                adPlayStatus.playFailed(new AdErrorBean(codeid, errorCode, errorMsg));
            }
        }

        private void finish() {
            finished = true;
            // Cancels the overall timer unless checkTimeout reports that it has already fired, so
            // it cannot report a late timeout.
            if (allDogUtil != null && !allDogUtil.checkTimeout()) {
                allDogUtil.cancelDog();
            }
        }
    }

    /**
     * 广告播放状态
     */
    public interface AdPlayStatus {
        void playShow(AdShowBean adShowBean);

        void playSuccess(AdSuccessBean adSuccessBean);

        void playFailed(AdErrorBean adErrorBean);
    }
}
