/*
 * Plain response fields for creating an order: `data` holds a status and a result carrying the
 * order id and key.
 */
package com.mall.yougou.trade.model;

public class OrderCreateResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public ResultBean result;
        public String status;
    }

    public static class ResultBean {

        public String orderId;
        public String key;
    }
}
