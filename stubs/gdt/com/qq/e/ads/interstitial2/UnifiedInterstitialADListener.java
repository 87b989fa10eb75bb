// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError adError);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onRenderSuccess();

    void onRenderFail();
}
