/*
 * Describes a rewarded playback that ended with the reward: slot id, platform tag and click count.
 * AdPlayUtil sets type to its gdt constant and clickCnt to the last click total reported, which
 * stays 0 if no click was reported.
 */
package com.lz.lzadutis.bean;

/**
 * @Description: 广告观看成功(获得奖励)的信息, 用于上报广告行为
 */
public class AdSuccessBean {
    private String codeid;//代码位
    private String type;//广告平台, 如 "gdt"
    private int clickCnt;//观看过程中的点击次数

    public AdSuccessBean() {
    }

    public AdSuccessBean(String codeid, String type, int clickCnt) {
        this.codeid = codeid;
        this.type = type;
        this.clickCnt = clickCnt;
    }

    public String getCodeid() {
        return codeid;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getClickCnt() {
        return clickCnt;
    }

    public void setClickCnt(int clickCnt) {
        this.clickCnt = clickCnt;
    }
}
