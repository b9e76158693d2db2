/*
 * Add-to-cart reply whose data carries the new cart entry's id.
 */
package com.mall.yougou.trade.model;

public class AddCartResp extends BaseResp {

    public DataBean data;


    public static class DataBean {

        public String cartId;
    }
}
