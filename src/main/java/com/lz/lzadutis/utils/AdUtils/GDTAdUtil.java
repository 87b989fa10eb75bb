/*
 * Loads and shows GDT SDK ads of four kinds (splash, rewarded video, full-screen interstitial and
 * popup interstitial) and reports each outcome to an IonShowAdStatus listener with the ad's code
 * id. A single shared instance holds the app id, read once from stored preferences, plus the
 * current ad objects and one loading flag per reusable ad type. Each load runs under two DogUtil
 * watchdogs: the caller's optional allDogUtil and a local one. Each SDK callback first checks
 * both; if either has already timed out, the event is dropped; otherwise both are cancelled and
 * the event goes on to the listener. init must succeed for the SDK to start, and
 * releaseNativeExpress tears down both interstitials.
 */
package com.lz.lzadutis.utils.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lz.lzadutis.interfac.IonShowAdStatus;
import com.lz.lzadutis.utils.CacheUtis.LzAdAndOcpcSharedPreferencesUtil;
import com.lz.lzadutis.utils.DogUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * @Description: gdt工具
 */
public class GDTAdUtil {

    /**
     * Current full-screen interstitial; showQpAd closes and destroys any earlier one before
     * replacing it, and releaseNativeExpressAd clears it.
     */
    private UnifiedInterstitialAD mGdtFullScreenAd;
    /**
     * Current popup interstitial, managed by showCpAd and releaseNativeExpressAd in the same way
     * as the full-screen one.
     */
    private UnifiedInterstitialAD mGdtChapingAd;
    /**
     * Kept in a field rather than a local because the listener's onADLoad reads it back to check
     * and show the ad.
     */
    private RewardVideoAD mGtdRewardVideoAD;
    /**
     * Each flag below is set when its load starts and cleared by the load, cache, show, error or
     * timeout callbacks, so only one load per ad type is in flight.
     */
    private boolean mBooleanIsLoadQpAd;//标记是否正在加载全屏模式
    private boolean mBooleanIsLoadCpAd;//标记是否正在加载插屏模式
    private boolean mBooleanIsLoadJLAd;//标记是否正在加载激励
    /**
     * Read once in the constructor; when it is empty, every load method fails at once with
     * onAdError and init does nothing.
     */
    private String mStingGdtAppid;
    /**
     * Lazily created by getInstance; there is no locking, so the check and assignment assume calls
     * from one thread.
     */
    private static GDTAdUtil instance;
    /**
     * Duration handed to the local watchdog of the rewarded, full-screen and popup loads; the
     * splash load uses its own value of 3000.
     */
    private static final int mIntTimeout = 10000;
    /**
     * 获取实例
     * @return GDTUtil
     */
    public static GDTAdUtil getInstance(Context context) {
        // The first call's context decides the app id, because later calls return the existing
        // instance and never read preferences again.
        if (instance == null)
            instance = new GDTAdUtil(context);
        return instance;
    }

    private GDTAdUtil(Context context) {
        // Only the app id is read here; a value stored after this point is not seen by this
        // instance.
        mStingGdtAppid = LzAdAndOcpcSharedPreferencesUtil.getInstance(context).getGDTAppid();
    }

    /**
     * 初始化广点通
     */
    public void init(Context context) {
        // With no app id the SDK is neither initialised nor started.
        if (TextUtils.isEmpty(mStingGdtAppid)) {
            return;
        }
        // initWithoutStart registers the app id first, and start then begins the SDK, reporting
        // through the listener; success needs no action here.
        GDTAdSdk.initWithoutStart(context, mStingGdtAppid);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {

            }

            @Override
            public void onStartFailed(Exception e) {
                // A start failure is only logged; later load calls still go ahead and surface
                // errors through their own callbacks.
                Log.e("gdt onStartFailed:", e.toString());
            }
        });

    }

    /**
     * 加载gdt开屏广告
     *
     * @param activity        Activity
     * @param frameLayout     ViewGroup
     * @param codeid          代码位
     * @param ionShowAdStatus 回调
     * @param allDogUtil      任务
     */
    public void loadSplashAd(final Activity activity, ViewGroup frameLayout, final String codeid,
                             final IonShowAdStatus ionShowAdStatus, final DogUtil allDogUtil) {
        // Any missing input ends the call with onAdError, even when codeid itself is the empty
        // value passed back.
        if (TextUtils.isEmpty(mStingGdtAppid) || activity == null || frameLayout == null || TextUtils
            .isEmpty(codeid)) {
            if (ionShowAdStatus != null) {
                ionShowAdStatus.onAdError(codeid);
            }
            return;
        }
        // Local splash watchdog: if it expires before a result arrives, the listener gets
        // onTimeOut, and later SDK events are then dropped by the checkTimeout tests.
        DogUtil splashDogUtil = new DogUtil(3000, new DogUtil.IOnTimeout() {
            @Override
            public void onTimeOut() {//超时
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onTimeOut(codeid);
                }
            }
        });

        // The SplashAD is not kept in a field and splash has no loading flag, so each call creates
        // an independent ad that shows straight into frameLayout.
        new SplashAD(activity, codeid, new SplashADListener() {
            // Clicks are counted for this ad only and reported in one batch when it is dismissed.
            private int clickTimes = 0;

            // Dismissal ends the splash: after both watchdog checks pass it forwards the click
            // count, then the close.
            @Override
            public void onADDismissed() {//关闭
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                // The shared watchdog is checked before the local one, so a timed-out outer task
                // silences the event even when the splash itself is still within its time.
                if (splashDogUtil.checkTimeout()) {//判断开屏任务是否超时
                    return;
                } else {//任务未超时
                    splashDogUtil.cancelDog();//取消任务
                }
                if (ionShowAdStatus != null) {
                    // Example: two clicks then dismissal give onAdClick(codeid, 2) followed by
                    // onAdClose(true, codeid); with no clicks only the close is sent.
                    if (clickTimes > 0) {
                        ionShowAdStatus.onAdClick(codeid, clickTimes);
                    }
                    ionShowAdStatus.onAdClose(true, codeid);
                }
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                clickTimes++;
            }

            @Override
            public void onADTick(long l) {
            }

            // Loading only stops both watchdogs and tells the listener nothing; the first listener
            // event is onAdShow at exposure.
            @Override
            public void onADLoaded(long l) {
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (splashDogUtil.checkTimeout()) {//判断开屏任务是否超时
                    return;
                } else {//任务未超时
                    splashDogUtil.cancelDog();//取消任务
                }
            }

            // Exposure is what the listener sees as onAdShow, provided neither watchdog has fired.
            @Override
            public void onADExposure() {
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (splashDogUtil.checkTimeout()) {//判断开屏任务是否超时
                    return;
                } else {//任务未超时
                    splashDogUtil.cancelDog();//取消任务
                }
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onAdShow(codeid);
                }
            }

            // The SDK's AdError detail is dropped; the listener only learns which code id failed.
            @Override
            public void onNoAD(AdError adError) {
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (splashDogUtil.checkTimeout()) {//判断开屏任务是否超时
                    return;
                } else {//任务未超时
                    splashDogUtil.cancelDog();//取消任务
                }
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onAdError(codeid);
                }
            }
        }, 2000).showAd(frameLayout);

    }

    /**
     * 加载激励广告
     * @param context Context
     * @param codeid 代码位
     * @param ionShowAdStatus 查看广告状态
     */
    public void showJlAd(final Context context, final String codeid, final IonShowAdStatus
        ionShowAdStatus, final DogUtil allDogUtil) {
        // Same input guard as the splash load, answered with onAdError.
        if (TextUtils.isEmpty(mStingGdtAppid) || TextUtils.isEmpty(codeid) || context == null) {
            if (ionShowAdStatus != null) {
                ionShowAdStatus.onAdError(codeid);
            }
            return;
        }
        //正在加载广告则不重复加载
        if (mBooleanIsLoadJLAd) {
            // A second call while a rewarded load is in flight returns without any callback to its
            // listener.
            return;
        } else {
            mBooleanIsLoadJLAd = true;
        }
        //任务
        DogUtil dgtDogUtil = new DogUtil(mIntTimeout, new DogUtil.IOnTimeout() {
            // Clearing the flag on timeout lets a later call start a fresh load even if this SDK
            // request never answers.
            @Override
            public void onTimeOut() {//超时
                mBooleanIsLoadJLAd = false;//不是正在加载广告
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onTimeOut(codeid);
                }
            }
        });
        // All results come back through this listener; the watchdog created above is captured by
        // it and cancelled on the first result that passes the checks.
        mGtdRewardVideoAD = new RewardVideoAD(context, codeid, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                // The flag is cleared before the timeout checks, so even a late result that is
                // dropped still frees the slot for the next load.
                mBooleanIsLoadJLAd = false;
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                    return;
                } else {//任务未超时
                    dgtDogUtil.cancelDog();//取消任务
                }
                // The ad is shown only if it has not been shown already and the SDK still reports
                // it valid; otherwise the load ends quietly after the watchdogs are cancelled.
                if (!mGtdRewardVideoAD.hasShown() && mGtdRewardVideoAD.isValid()) {
                    mGtdRewardVideoAD.showAD();
                }
            }

            // Caching only clears the flag and stops the watchdogs; nothing is sent to the
            // listener.
            @Override
            public void onVideoCached() {
                mBooleanIsLoadJLAd = false;
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                    return;
                } else {//任务未超时
                    dgtDogUtil.cancelDog();//取消任务
                }
            }

            // Showing stops the watchdogs if they are still running and reports onAdShow.
            @Override
            public void onADShow() {
                mBooleanIsLoadJLAd = false;
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                    return;
                } else {//任务未超时
                    dgtDogUtil.cancelDog();//取消任务
                }
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onAdShow(codeid);
                }
            }

            @Override
            public void onADExpose() {
            }

            // Becomes true only when the SDK grants the reward, and is passed on as the first
            // argument of onAdClose.
            private boolean canReward = false;

            @Override
            public void onReward(Map<String, Object> map) {
                canReward = true;
            }

            @Override
            public void onADClick() {
                clickTimes++;
            }

            // Declared after onADClick uses it, which is legal because it is a field of the
            // anonymous listener; it starts at zero.
            private int clickTimes;

            @Override
            public void onVideoComplete() {
            }

            // Close does not consult the watchdogs. Example: one click and closing before the
            // reward gives onAdClick(codeid, 1) then onAdClose(false, codeid).
            @Override
            public void onADClose() {
                if (ionShowAdStatus != null) {
                    if (clickTimes > 0) {
                        ionShowAdStatus.onAdClick(codeid, clickTimes);
                    }
                    ionShowAdStatus.onAdClose(canReward, codeid);
                }
            }

            // Errors clear the flag first, then pass the same two watchdog checks before onAdError
            // is reported.
            @Override
            public void onError(AdError adError) {
                mBooleanIsLoadJLAd = false;//不是正在加载广告
                if (allDogUtil != null) {//判断任务是否超时
                    if (allDogUtil.checkTimeout()) {//任务超时
                        return;
                    } else {//任务未超时
                        allDogUtil.cancelDog();//取消任务
                    }
                }
                if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                    return;
                } else {//任务未超时
                    dgtDogUtil.cancelDog();//取消任务
                }
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onAdError(codeid);
                }
            }
        });
        // Starts the request; every outcome, including the show itself, arrives later through the
        // listener above.
        mGtdRewardVideoAD.loadAD();
    }

    /**
     * 加载全屏广告
     * @param activity Activity
     * @param codeid 代码位
     * @param ionShowAdStatus 查看广告状态
     */
    public void showQpAd(final Activity activity, final String codeid, final
    IonShowAdStatus ionShowAdStatus, final DogUtil allDogUtil) {
        // Missing app id, code id or activity ends the call at once with onAdError.
        if (TextUtils.isEmpty(mStingGdtAppid) || TextUtils.isEmpty(codeid) || activity == null) {
            if (ionShowAdStatus != null) {
                ionShowAdStatus.onAdError(codeid);
            }
            return;
        }
        //正在加载广告则不重复加载
        if (mBooleanIsLoadQpAd) {
            // Same silent early return as the rewarded load when a full-screen load is already
            // running.
            return;
        } else {
            mBooleanIsLoadQpAd = true;
        }

        //任务
        DogUtil dgtDogUtil = new DogUtil(mIntTimeout, new DogUtil.IOnTimeout() {
            // On timeout the flag is cleared and onTimeOut is reported, so a new full-screen load
            // can start.
            @Override
            public void onTimeOut() {//超时
                mBooleanIsLoadQpAd = false;//不是正在加载广告
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onTimeOut(codeid);
                }
            }
        });
        // Building and loading the SDK object happen inside the try, so an exception there skips
        // the load.
        try {
            // Only one full-screen ad object exists at a time; the earlier one is closed and
            // destroyed before it is replaced.
            if (mGdtFullScreenAd != null) {
                mGdtFullScreenAd.close();
                mGdtFullScreenAd.destroy();
                mGdtFullScreenAd = null;
            }
            // The listener reads mGdtFullScreenAd when the ad arrives, so the field must hold this
            // object before any callback fires.
            mGdtFullScreenAd = new UnifiedInterstitialAD(activity, codeid,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        mBooleanIsLoadQpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        // Showing in full-screen mode matches loadFullScreenAD below, and uses the
                        // same activity the load was started with.
                        mGdtFullScreenAd.showFullScreenAD(activity);
                    }

                    @Override
                    public void onVideoCached() {
                        mBooleanIsLoadQpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                    }

                    @Override
                    public void onADOpened() {
                    }

                    @Override

                    public void onADExposure() {
                        // Exposure rather than receipt is what reaches the listener as onAdShow.
                        mBooleanIsLoadQpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdShow(codeid);
                        }
                    }

                    private int clickTimes;

                    @Override
                    public void onADClicked() {
                        clickTimes++;
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    // Interstitials have no reward, so close always reports true after any batched
                    // click count.
                    @Override
                    public void onADClosed() {
                        if (ionShowAdStatus != null) {
                            if (clickTimes > 0) {
                                ionShowAdStatus.onAdClick(codeid, clickTimes);
                            }
                            ionShowAdStatus.onAdClose(true, codeid);
                        }
                    }

                    @Override
                    public void onRenderSuccess() {
                    }

                    // A render failure is handled exactly like an empty fill: flag cleared, both
                    // watchdogs checked, then onAdError.
                    @Override
                    public void onRenderFail() {
                        mBooleanIsLoadQpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdError(codeid);
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        mBooleanIsLoadQpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdError(codeid);
                        }
                    }
                });
            // Video creatives start playing with the sound muted.
            VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .build();
            mGdtFullScreenAd.setVideoOption(videoOption);
            mGdtFullScreenAd.setMinVideoDuration(0); // 视频素材的最小时长，单位s
            mGdtFullScreenAd.setMaxVideoDuration(60); // 视频素材的最大时长，单位s
            // Starts the full-screen request; the result is handled by onADReceive or the failure
            // callbacks.
            mGdtFullScreenAd.loadFullScreenAD();
        } catch (Exception e) {
            // The exception is only printed; the listener gets no callback for it.
            e.printStackTrace();
        }
    }

    /**
     * Static entry so callers can release ads without holding the instance; it does nothing if
     * getInstance was never called.
     */
    public static void releaseNativeExpress() {
        if (instance == null) {
            return;
        }
        instance.releaseNativeExpressAd();
    }


    private void releaseNativeExpressAd() {
        // With no app id no interstitial can have been created, so there is nothing to release.
        if (TextUtils.isEmpty(mStingGdtAppid)) {
            return;
        }
        // Close and destroy run in that order, and the field is nulled so the next load starts
        // from nothing.
        if (mGdtFullScreenAd != null) {
            mGdtFullScreenAd.close();
            mGdtFullScreenAd.destroy();
            mGdtFullScreenAd = null;
        }
        // The popup interstitial is released the same way; the rewarded ad is left alone.
        if (mGdtChapingAd != null) {
            mGdtChapingAd.close();
            mGdtChapingAd.destroy();
            mGdtChapingAd = null;
        }
    }

    /**
     * 加载插屏
     * @param activity Activity
     * @param codeid 代码位
     * @param ionShowAdStatus 查看广告状态
     */
    public void showCpAd(final Activity activity, final String codeid, final
    IonShowAdStatus ionShowAdStatus, final DogUtil allDogUtil) {
        // The popup interstitial follows the same guard, flag and two-watchdog scheme as the
        // full-screen load.
        if (TextUtils.isEmpty(mStingGdtAppid) || TextUtils.isEmpty(codeid) || activity == null) {
            if (ionShowAdStatus != null) {
                ionShowAdStatus.onAdError(codeid);
            }
            return;
        }
        //正在加载广告则不重复加载
        if (mBooleanIsLoadCpAd) {
            return;
        } else {
            mBooleanIsLoadCpAd = true;
        }

        //任务
        DogUtil dgtDogUtil = new DogUtil(mIntTimeout, new DogUtil.IOnTimeout() {
            @Override
            public void onTimeOut() {//超时
                mBooleanIsLoadCpAd = false;//不是正在加载广告
                if (ionShowAdStatus != null) {
                    ionShowAdStatus.onTimeOut(codeid);
                }
            }
        });
        try {
            // Any earlier popup is closed and destroyed first, keeping at most one popup object.
            if (mGdtChapingAd != null) {
                mGdtChapingAd.close();
                mGdtChapingAd.destroy();
                mGdtChapingAd = null;
            }

            mGdtChapingAd = new UnifiedInterstitialAD(activity, codeid,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        mBooleanIsLoadCpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        // show() displays the popup form, matching loadAD below, unlike the
                        // full-screen path's showFullScreenAD.
                        mGdtChapingAd.show();
                    }

                    @Override
                    public void onVideoCached() {
                        mBooleanIsLoadCpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                    }

                    @Override
                    public void onADOpened() {
                    }

                    @Override

                    public void onADExposure() {
                        mBooleanIsLoadCpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdShow(codeid);
                        }
                    }

                    private int clickTimes;

                    @Override
                    public void onADClicked() {
                        clickTimes++;
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADClosed() {
                        if (ionShowAdStatus != null) {
                            if (clickTimes > 0) {
                                ionShowAdStatus.onAdClick(codeid, clickTimes);
                            }
                            // As with the full-screen ad, close always passes true since there is
                            // no reward step.
                            ionShowAdStatus.onAdClose(true, codeid);
                        }
                    }

                    @Override
                    public void onRenderSuccess() {
                    }

                    @Override
                    public void onRenderFail() {
                        mBooleanIsLoadCpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdError(codeid);
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        mBooleanIsLoadCpAd = false;
                        if (allDogUtil != null) {//判断任务是否超时
                            if (allDogUtil.checkTimeout()) {//任务超时
                                return;
                            } else {//任务未超时
                                allDogUtil.cancelDog();//取消任务
                            }
                        }
                        if (dgtDogUtil.checkTimeout()) {//判断任务是否超时
                            return;
                        } else {//任务未超时
                            dgtDogUtil.cancelDog();//取消任务
                        }
                        if (ionShowAdStatus != null) {
                            ionShowAdStatus.onAdError(codeid);
                        }
                    }
                });
            VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .build();
            mGdtChapingAd.setVideoOption(videoOption);
            mGdtChapingAd.setMinVideoDuration(0); // 视频素材的最小时长，单位s
            mGdtChapingAd.setMaxVideoDuration(60); // 视频素材的最大时长，单位s
            // Starts the popup request; an exception thrown here or while building the ad is
            // caught below and dropped without notifying the listener.
            mGdtChapingAd.loadAD();
        } catch (Exception e) {
        }

    }
}
