/*
 * Empty value class with no fields or methods.
 */
package com.mall.yougou.trade.ui.vo;

public class RegisterParamVo {

}
