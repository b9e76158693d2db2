/*
 * Order confirmation reply: the chosen address, the cart lines with product and spec details, a
 * price summary, an orderKey and an exchange flag. Every amount is kept as the string that was
 * sent, so callers parse it before doing any arithmetic.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class OrderConfirmResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public OrderAddressInfo addressInfo;

        public List<CartInfo> cartInfo;

        public PriceGroupInfo priceGroup;

        public String orderKey;

        public int is_exchange_order;

        /**
         * Returns an empty string instead of null when no address came back; it can still return
         * null if the address has no id.
         */
        public String getDefaultAddressId(){
            return addressInfo == null ? "" : addressInfo.id;
        }

    }

    public static class PriceGroupInfo {

        public String storePostage;
        public String storeFreePostage;
        public String totalPrice;
        public String costPrice;
        public String vipPrice;
    }

    public static class OrderAddressInfo {
        public String real_name;
        public String phone;

        public String id;
        public String city_id;
        public String province;
        public String city;
        public String district;
        public String detail;
    }

    public static class CartInfo {

        public String id;
        public String product_id;
        public String cart_num;
        public ProductInfo productInfo;
    }

    public static class ProductInfo {

        public ProductAttrInfo attrInfo;
        public String store_name;
        public int is_exchange_product;
    }

    public static class ProductAttrInfo {

        public String price;
        public String sales;
        public String suk;
        public String image;
        public String ot_price;
        public String stock;
    }
}
