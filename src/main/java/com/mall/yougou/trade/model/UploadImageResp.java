/*
 * Image upload reply giving the stored file's name and url.
 */
package com.mall.yougou.trade.model;

public class UploadImageResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public String name;
        public String url;
    }
}
