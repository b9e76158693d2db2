/*
 * Mutable event payload: code selects the meaning, and message and result carry the data.
 */
package com.mall.yougou.trade.utils;

/**
 * eventbus 统一传递数据
 */

public class EventBusData {

    public int code;

    public static final int CODE_WECHAT_PAY_RESULT = 1;

    /** 刷新用户信息 */
    public static final int CODE_REFRESH_USER_DATA = 2;


    public String message;
    public boolean result;
}
