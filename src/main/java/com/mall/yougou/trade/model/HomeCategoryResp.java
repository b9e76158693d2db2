/*
 * Flat list of home categories, each with id, pid, name and picture url.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class HomeCategoryResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String pid;
        public String cate_name;
        public String pic;
    }
}
