/*
 * Postage reply for a product, giving the postage as an integer.
 */
package com.mall.yougou.trade.model;

public class ProductPostageResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public int postage;
    }
}
