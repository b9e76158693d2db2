/*
 * Coin ledger reply: items with time, amount, running total and title, plus overall income and
 * outgo totals, all as strings.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class UserCoinLogResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public List<ItemBean> items;

        public String total_in;

        public String total_out;
    }

    public static class ItemBean {

        public String create_time;

        public String total_money;

        public String money;

        public String title;
    }
}
