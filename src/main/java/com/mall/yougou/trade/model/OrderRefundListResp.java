/*
 * Refund request list, each entry with order id, total, reason, explanation, time, an integer
 * refund_status and a list of image urls.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class OrderRefundListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String total_price;
        public String order_id;
        public String refund_reason_time;
        public String refund_reason_wap_explain;
        public int refund_status;
        public String refund_reason;

        public List<String> refund_reason_wap_img;
    }
}
