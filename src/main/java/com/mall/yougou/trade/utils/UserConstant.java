/*
 * Holds the user token in one static field that any class can read or reassign.
 */
package com.mall.yougou.trade.utils;

/**
 * USER
 */
public class UserConstant {

    public static String userToken = "";
}
