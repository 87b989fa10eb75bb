// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
// Behaviour: showAd(container) posts to the main looper: onADLoaded(expire time), then a plain view
// (a TextView "广告" on a solid background; a tap reports onADClicked) is put into the container,
// onADPresent, onADExposure, onADTick each second, and onADDismissed after SHOW_MS (5 s,
// Handler.postDelayed), which also takes the view out again. When the SDK is not started or the code
// id is empty it answers onNoAD 5004 "no ad". The fetch delay is not needed (the answer comes at once).
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** 开屏展示时长 */
    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;
    /** 广告有效期 30 分钟 */
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPosId;
    private final SplashADListener mListener;
    private boolean mShowing;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    public void showAd(final ViewGroup container) {
        final boolean hasAd = GDTAdSdk.isStarted() && !TextUtils.isEmpty(mPosId) && container != null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!hasAd || mShowing) {
                    mListener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                    return;
                }
                mShowing = true;
                mListener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
                final TextView adView = new TextView(mContext);
                adView.setText("广告");
                adView.setTextSize(24);
                adView.setTextColor(Color.parseColor("#FFFFFF"));
                adView.setBackgroundColor(Color.parseColor("#FF8A3D"));
                adView.setGravity(Gravity.CENTER);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onADClicked();
                    }
                });
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
                mListener.onADPresent();
                mListener.onADExposure();
                final long start = SystemClock.uptimeMillis();
                for (long t = 0; t < SHOW_MS; t += TICK_MS) {
                    final long left = SHOW_MS - t;
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onADTick(left);
                        }
                    }, start + t);
                }
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(adView);
                        mShowing = false;
                        mListener.onADDismissed();
                    }
                }, start + SHOW_MS);
            }
        });
    }
}
