// Stand-in for the GDT (Tencent Guangdiantong, 腾讯广点通) ad SDK, written from the app's calls in
// com.lz.lzadutis.utils.AdUtils.GDTAdUtil. It holds only the members GDTAdUtil uses; it shows no real ads.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> map);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
