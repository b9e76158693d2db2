/*
 * Common reply envelope: isSuccess is true only when status is exactly the string "200".
 */
package com.mall.yougou.trade.model;

public class BaseResp {

    public String status;

    public String msg;

    public boolean isSuccess() {
        return "200".equals(status);
    }
}
