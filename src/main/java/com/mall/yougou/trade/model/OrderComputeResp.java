/*
 * Order price reply: the inner result holds total, postage and payable amounts as strings, next to
 * an inner status string.
 */
package com.mall.yougou.trade.model;

public class OrderComputeResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public ResultBean result;
        public String status;
    }

    public static class ResultBean {

        public String total_price;
        public String pay_postage;
        public String pay_price;
    }
}
