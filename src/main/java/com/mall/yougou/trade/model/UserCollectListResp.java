/*
 * The user's favourite products, each with name, sales, pid, prices, image and an integer is_show
 * flag.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class UserCollectListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String store_name;
        public String sales;
        public String pid;
        public String price;
        public String image;
        public String ot_price;
        public int is_show;
    }
}
