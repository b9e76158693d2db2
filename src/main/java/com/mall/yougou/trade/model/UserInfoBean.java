/*
 * User profile that DataSaver stores as JSON and UserInfoResp carries as its data; every field is
 * a string.
 */
package com.mall.yougou.trade.model;

public class UserInfoBean {


    public String uid;

    public String nickname;

    public String avatar;

    public String phone;

    public String real_name;

    public String you_money;

    public String white_money;

    public String blue_money;

}
