package com.lz.lzadutis.interfac;

/**
 * @Description: 广告展示状态回调(GDTAdUtil 的各个加载方法通过它报告结果)
 */
public interface IonShowAdStatus {

    /**
     * 广告已展示(曝光)
     *
     * @param codeid 代码位
     */
    void onAdShow(String codeid);

    /**
     * 广告被点击, 在 onAdClose 之前汇总报告一次(至少点击过一次时)
     *
     * @param codeid     代码位
     * @param clickTimes 点击次数
     */
    void onAdClick(String codeid, int clickTimes);

    /**
     * 广告关闭
     *
     * @param isReward 激励广告: 是否获得奖励; 开屏/插屏/全屏: 总是 true
     * @param codeid   代码位
     */
    void onAdClose(boolean isReward, String codeid);

    /**
     * 广告加载失败(没有广告、参数错误或渲染失败)
     *
     * @param codeid 代码位
     */
    void onAdError(String codeid);

    /**
     * 广告加载超时
     *
     * @param codeid 代码位
     */
    void onTimeOut(String codeid);
}
