/*
 * Payment reply whose result carries orderId, a content string and a jsConfig of signed payment
 * parameters. The key "package" is a reserved word in Java, so @SerializedName maps it onto
 * _package.
 */
package com.mall.yougou.trade.model;

import com.google.gson.annotations.SerializedName;

public class OrderPayResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public ResultBean result;
        public String status;
    }

    public static class ResultBean {

        public JsConfig jsConfig;
        public String orderId;
        public String content;
    }

    public static class JsConfig {

        public String appid;
        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String timestamp;
        public String sign;
        @SerializedName("package")
        public String _package;
        public String signType;
    }
}
