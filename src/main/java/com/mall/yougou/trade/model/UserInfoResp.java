/*
 * User info reply whose data is a UserInfoBean, the same type DataSaver caches.
 */
package com.mall.yougou.trade.model;

public class UserInfoResp extends BaseResp {

    public UserInfoBean data;
}
