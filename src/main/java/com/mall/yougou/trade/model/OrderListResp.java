/*
 * Order list in which each order carries its cart lines and a status object. Through
 * @SerializedName, the JSON key _status fills the Java field status, so Java code reads status
 * while the reply keeps its underscore name.
 */
package com.mall.yougou.trade.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public List<CartInfoBean> cartInfo;

        @SerializedName("_status")
        public StatusBean status;
        public String id;
        public String order_id;
        public String total_price;
        public String total_num;

        public String _add_time;
    }

    public static class CartInfoBean {

        public String product_id;
        public String cart_num;
        public ProductInfo productInfo;
    }

    public static class ProductInfo {

        public AttrInfo attrInfo;
        public String store_name;
    }

    public static class AttrInfo {

        public String suk;
        public String price;
        /**
         * Unlike the detail model, sales and stock are integers here, so Gson needs numeric JSON
         * values for them.
         */
        public int sales;
        public String image;
        public String ot_price;
        public int stock;
    }

    public static class StatusBean {

        public int _type;
        public String _title;
        public String _msg;

        public String _payType;
    }
}
