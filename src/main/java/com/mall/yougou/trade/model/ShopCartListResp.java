/*
 * Cart reply that splits cart lines into valid and invalid lists. Besides the fields Gson fills,
 * each line has checked and isValid flags that start false; Gson overwrites them only if the reply
 * has keys with those names.
 */
package com.mall.yougou.trade.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopCartListResp extends BaseResp {

    public DataBean data;


    public static class DataBean {

        public List<CartData> invalid;

        public List<CartData> valid;
    }

    public static class CartData{
        public String id;

        public ProductInfo productInfo;
        public int product_status;
        public String product_id;
        public int cart_num;

        public boolean checked = false;

        public boolean isValid = false;

        /**
         * A product_status of 1 means the product is offline and 2 means a stock problem; any
         * other value matches neither check.
         */
        public boolean productOffline() {
            return product_status == 1;
        }

        public boolean productStock() {
            return product_status == 2;
        }
    }

    public static class ProductInfo {

        public AttrInfo attrInfo;
        public String price;
        public String product_id;
        public String store_name;
    }

    public static class AttrInfo {

        public int stock;
        public String product_id;
        @SerializedName("price")
        public String price;
        public float priceNum;
        public String image;
        public String suk;
    }
}
