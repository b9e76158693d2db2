/*
 * Callback that hands a raw response string to its caller through onCall.
 */
package com.mall.yougou.trade.data;

public interface RCallback {

    void onCall(String resp);
}
