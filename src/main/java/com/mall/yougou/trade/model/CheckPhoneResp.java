/*
 * Phone check reply whose inner numeric status, where 1 means valid, is separate from the
 * envelope's string status.
 */
package com.mall.yougou.trade.model;

public class CheckPhoneResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public int status;
        public int is_register;

        public boolean isPhoneValid() {
            return status == 1;
        }
    }
}
