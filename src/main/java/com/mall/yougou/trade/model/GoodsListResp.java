/*
 * Product list entries; here prices, sales and stock all arrive as strings, while the detail model
 * reads sales and stock as integers.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class GoodsListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String image;
        public String store_name;
        public String ot_price;
        public String price;
        public String sales;
        public String stock;
    }
}
