package com.mall.yougou.trade.utils;

/**
 * 客服
 */
public class CustomServiceUtil {
}
