// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
// Once start() has run after initWithoutStart() with a non-empty app id, the ad classes answer their
// loads with an ad; before that every load answers "no ad".
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTAdSdk {

    private static String sAppId;
    private static volatile boolean sStarted;

    private GDTAdSdk() {
    }

    /**
     * 登记应用id, 不启动
     */
    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
        sStarted = false;
    }

    /**
     * 启动: 之前必须以非空的应用id调用过 initWithoutStart. 结果同步回调.
     */
    public static void start(OnStartListener listener) {
        if (TextUtils.isEmpty(sAppId)) {
            sStarted = false;
            if (listener != null) {
                listener.onStartFailed(new IllegalStateException("GDTAdSdk: initWithoutStart with an app id first"));
            }
            return;
        }
        sStarted = true;
        if (listener != null) {
            listener.onStartSuccess();
        }
    }

    /**
     * Stand-in only (used by the ad classes): true once start() succeeded.
     */
    public static boolean isStarted() {
        return sStarted;
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
