/*
 * Product detail reply: the item's prices, images, sales and stock, its attribute groups, and a
 * map from spec key to that spec's price, stock and image. The map is declared as a LinkedHashMap,
 * so Gson keeps the JSON key order. getDefaultSpec relies on that order to pick the first spec,
 * and getDefaultProductValue looks a spec key up in the map.
 */
package com.mall.yougou.trade.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodDetailResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public StoreInfoBean storeInfo;

        public List<ProductAttrBean> productAttr;

        public LinkedHashMap<String, ProductValue> productValue;

        public String replyCount;

        public AddressListResp.DataBean defaultAddress;


        /**
         * Joins province, city, district and detail with no separator, so parts "A","B","C","D"
         * give "ABCD"; returns null when there is no default address.
         */
        public String getDefaultAddress() {
            if (defaultAddress == null) {
                return null;
            }
            return defaultAddress.province + defaultAddress.city + defaultAddress.district + defaultAddress.detail;
        }


        /**
         * The loop returns on its first entry, so this yields the first key in JSON order; the
         * fallback text is returned when the map is null or empty.
         */
        public String getDefaultSpec() {
            if (productValue == null || productValue.isEmpty()) {
                return "默认";
            }
            for (Map.Entry<String, ProductValue> valueEntry : productValue.entrySet()) {
                return valueEntry.getKey();
            }
            return "默认";
        }


        /**
         * Returns null when the map is missing, empty, or lacks the key.
         */
        public ProductValue getDefaultProductValue(String value) {
            if (productValue == null || productValue.isEmpty()) {
                return null;
            }
            return productValue.get(value);
        }
    }

    public static class StoreInfoBean {
        public String ot_price;

        public String price;

        public String id;

        public List<String> slider_image;

        public String store_name;
        public String keyword;
        public List<String> description_images;
        public String image;

        public boolean userCollect;

        public int sales;
        public int stock;

        public int is_exchange_product;


        /**
         * Only 1 marks an exchange product.
         */
        public boolean isExchangeProduct() {
            return is_exchange_product == 1;
        }


    }

    public static class ProductAttrBean {

        public String attr_name;

        public String product_id;

        public List<AttrValueBean> attr_value;

        public List<String> attr_values;
    }

    public static class ProductValue {
        public String image;
        public String ot_price;
        public String price;
        public String product_id;
        public int sales;
        public int stock;
        public String unique;
    }

    public static class AttrValueBean {
        public String attr;
        public boolean check;
    }
}
