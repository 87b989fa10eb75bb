/*
 * Getter-only order reply. Its nested OrderDataBean keeps every payment field as a string so they
 * can be copied into the pay request; prepayid, packagevalue and sign must be decoded before that
 * copy.
 */
package com.lz.localgamebkzs.bean;

/**
 * createOrder 的返回：调起微信支付（PayReq）所需的下单数据。
 * prepayid、packagevalue、sign 由服务端 URL 编码，使用处解码。
 */
public class WxPayCreateOrderBean {

    private int status;
    /**
     * Null when the reply has no orderData, for example when status is not 0, so status should be
     * checked first.
     */
    private OrderDataBean orderData;

    public int getStatus() {
        return status;
    }

    public OrderDataBean getOrderData() {
        return orderData;
    }

    public static class OrderDataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String packagevalue;
        private String noncestr;
        /**
         * Kept as text, exactly as the server sent it, rather than as a number.
         */
        private String timestamp;
        private String sign;
        // 本地订单号，作为 PayReq.extData 带回
        private String orderid;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackagevalue() {
            return packagevalue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getOrderid() {
            return orderid;
        }
    }
}
