/*
 * Getter-only list of VIP products, with one ItemsBean per product. A reply without "items" leaves
 * the list null, and prices are kept as text rather than numbers.
 */
package com.lz.localgamebkzs.bean;

import java.util.List;

/**
 * getVipWares 的返回：会员商品列表。
 * 文字字段（waresname、nprice、oprice、tag、buymsg）由服务端 URL 编码，使用处解码。
 */
public class VipWaresBean {

    private int status;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        // 商品 id，下单时原样传给 createOrder
        private String waresid;
        private String waresname;
        // 现价
        private String nprice;
        // 原价
        private String oprice;
        // 角标文字，空则不显示
        private String tag;
        // "1" 可购买，"0" 不可购买（此时提示 buymsg）
        private String canbuy;
        private String buymsg;

        public String getWaresid() {
            return waresid;
        }

        public String getWaresname() {
            return waresname;
        }

        public String getNprice() {
            return nprice;
        }

        public String getOprice() {
            return oprice;
        }

        public String getTag() {
            return tag;
        }

        /**
         * A string flag, so it must be compared by string equality with "1" or "0" rather than as
         * a number.
         */
        public String getCanbuy() {
            return canbuy;
        }

        public String getBuymsg() {
            return buymsg;
        }
    }
}
