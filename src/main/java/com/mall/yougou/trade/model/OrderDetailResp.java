/*
 * Detail of one order: integer status codes, buyer and address, amounts, timestamps, pay type, and
 * the cart lines with their spec and any review. The _status object pairs a numeric type with a
 * display title, next to the raw integer status, refund_status and delivery_status fields.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class OrderDetailResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public StatusBean _status;

        public List<CartInfo> cartInfo;

        public String order_id;

        public int status;

        public int refund_status;

        public int delivery_status;

        public String real_name;

        public String user_phone;

        public String user_address;

        public String pay_price;

        public String total_num;

        public String total_price;

        public String total_postage;

        public String pay_type;

        public String mark;

        public String id;

        public String _add_time;

        public String _pay_type;

        public String _pay_time;

        public String complete_time;

        public int is_exchange_order;

        public int paid;

        /**
         * Calls equals on pay_type, so pay_type must be non-null or this throws
         * NullPointerException; only the exact string "offline" returns true.
         */
        public boolean isOfflinePay(){
            return pay_type.equals("offline");
        }

        /**
         * Only 1 marks an exchange order.
         */
        public boolean isExchangeOrder(){
            return is_exchange_order == 1;
        }

    }

    public static class CartInfo {

        public String product_id;
        public String cart_num;
        public String unique;
        public ProductInfo productInfo;

        public ReplyDataBean reply_data;

        public int is_reply;
    }

    public static class ReplyDataBean {


        public String productId;

        public String comment;

        public String add_time;

        public List<String> pics;
    }

    public static class ProductInfo {

        public AttrInfo attrInfo;
        public String store_name;
    }

    public static class AttrInfo {

        public String suk;
        public String ot_price;
        public String price;
        public String unique;
        public String image;
    }

    public static class StatusBean {

        /**
         * _type is an integer code and _title is its display text.
         */
        public int _type;
        public String _title;
    }
}
