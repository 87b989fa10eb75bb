// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
// Behaviour: loadAD()/loadFullScreenAD() post to the main looper: onADReceive, onRenderSuccess (or
// onNoAD 5004 "no ad" when the SDK is not started / the code id is empty). show()/showFullScreenAD()
// on a received ad post onADOpened, onADExposure, then (as a second posted message) onADClosed.
// close() on an open ad reports onADClosed at once; destroy() drops every pending callback.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private VideoOption mVideoOption;
    private int mMinVideoDuration;
    private int mMaxVideoDuration;
    private boolean mReceived;
    private boolean mOpen;
    private boolean mDestroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        mVideoOption = videoOption;
    }

    public void setMinVideoDuration(int seconds) {
        mMinVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        mMaxVideoDuration = seconds;
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    private void load() {
        if (mDestroyed) {
            return;
        }
        final boolean hasAd = GDTAdSdk.isStarted() && !TextUtils.isEmpty(mPosId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || mDestroyed) {
                    return;
                }
                if (!hasAd) {
                    mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                    return;
                }
                mReceived = true;
                mListener.onADReceive();
                mListener.onRenderSuccess();
            }
        });
    }

    public void show() {
        open();
    }

    public void showFullScreenAD(Activity activity) {
        open();
    }

    private void open() {
        if (mDestroyed || !mReceived || mOpen) {
            Log.w("GDTAdSdk", "UnifiedInterstitialAD: nothing to show");
            return;
        }
        mReceived = false;//一条广告只展示一次
        mOpen = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || mDestroyed || !mOpen) {
                    return;
                }
                mListener.onADOpened();
                mListener.onADExposure();
                mHandler.post(mRunnableClose);
            }
        });
    }

    private final Runnable mRunnableClose = new Runnable() {
        @Override
        public void run() {
            if (!mOpen || mDestroyed) {
                return;
            }
            mOpen = false;
            if (mListener != null) {
                mListener.onADClosed();
            }
        }
    };

    public void close() {
        if (mOpen && !mDestroyed) {
            mHandler.removeCallbacksAndMessages(null);
            mRunnableClose.run();
        }
    }

    public void destroy() {
        mDestroyed = true;
        mOpen = false;
        mReceived = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
