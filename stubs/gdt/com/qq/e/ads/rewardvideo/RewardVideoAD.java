// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
// Behaviour: loadAD() posts to the main looper: onADLoad, onVideoCached (or onError 5004 "no ad" when
// the SDK is not started / the code id is empty). showAD() on a loaded, unshown ad posts:
// onADShow, onADExpose, onReward({"transId": ...}), onVideoComplete, onADClose. No delays.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {

    /** 广告有效期 30 分钟 */
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mLoaded;
    private boolean mShown;
    private long mExpireAt;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        final boolean hasAd = GDTAdSdk.isStarted() && !TextUtils.isEmpty(mPosId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!hasAd) {
                    mListener.onError(new AdError(AdError.NO_AD, "no ad"));
                    return;
                }
                mLoaded = true;
                mShown = false;
                mExpireAt = SystemClock.elapsedRealtime() + VALID_MS;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return mShown;
    }

    public boolean isValid() {
        return mLoaded && SystemClock.elapsedRealtime() < mExpireAt;
    }

    public void showAD() {
        if (!mLoaded || mShown || !isValid()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(new AdError(4014, "ad not loaded, shown already or expired"));
                    }
                }
            });
            return;
        }
        mShown = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onADShow();
                mListener.onADExpose();
                Map<String, Object> map = new HashMap<>();
                map.put("transId", UUID.randomUUID().toString());
                mListener.onReward(map);
                mListener.onVideoComplete();
                mListener.onADClose();
            }
        });
    }
}
