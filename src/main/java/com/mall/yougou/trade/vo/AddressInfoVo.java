/*
 * Holds a province, city and district address as public string fields, each paired with its code
 * field; the constructor sets nothing.
 */
package com.mall.yougou.trade.vo;

/**
 * 获取地址
 */
public class AddressInfoVo {

    /**
     * 市
     */
    public String city;

    /**
     * 市编码
     */
    public String city_id;

    /**
     * 区
     */
    public String district;

    /**
     * 区编号
     */
    public String district_id;

    /**
     * 省
     */
    public String province;

    /**
     * 省编码
     */
    public String province_id;

    public AddressInfoVo() {
    }
}
