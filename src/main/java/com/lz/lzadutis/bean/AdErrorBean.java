/*
 * Carries the ad slot id, an error code and a message for one failed playback. AdPlayUtil fills it
 * with code -1, -2 or -3 and passes it to playFailed.
 */
package com.lz.lzadutis.bean;

/**
 * @Description: 广告播放失败的信息
 * errorCode: -1 未看完就关闭(没有奖励), -2 加载失败, -3 加载超时
 */
public class AdErrorBean {
    private String codeid;//代码位
    private int errorCode;//错误码
    private String errorMsg;//错误信息

    public AdErrorBean() {
    }

    /**
     * AdPlayUtil passes an empty codeid here when no context is available to read the slot id.
     */
    public AdErrorBean(String codeid, int errorCode, String errorMsg) {
        this.codeid = codeid;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getCodeid() {
        return codeid;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
