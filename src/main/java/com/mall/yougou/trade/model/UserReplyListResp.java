/*
 * Reviews written by the user, each with its order, comment, time, star rating, pictures, and the
 * reviewed product's name and spec image.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class UserReplyListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String order_id;
        public String comment;
        public String add_time;
        public int star;
        public String suk;
        public ProductInfo productInfo;
        public List<String> pics;
    }

    public static class ProductInfo {

        public String store_name;
        public AttrInfo attrInfo;
    }

    public static class AttrInfo {

        public String suk;
        public String image;
    }
}
