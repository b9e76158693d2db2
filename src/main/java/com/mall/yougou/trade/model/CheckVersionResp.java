/*
 * Version check reply with the latest version string, a download url, change notes and an integer
 * force_update flag.
 */
package com.mall.yougou.trade.model;

public class CheckVersionResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public String version;


        public String url;

        public String content;


        public int force_update;
    }
}
