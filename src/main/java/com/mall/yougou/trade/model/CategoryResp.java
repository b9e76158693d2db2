/*
 * Two-level category tree: each top menu holds its child categories plus a separate top_children
 * list of the same child type, whose entries can carry an is_banner flag.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class CategoryResp extends BaseResp {
    public List<MenuBean> data;

    public static class MenuBean {

        public String id;

        public String cate_name;

        public List<ChildMenuBean> children;

        public List<ChildMenuBean> top_children;
    }

    public static class ChildMenuBean {
        public String id;
        public String cate_name;
        public String pic;
        public boolean is_banner;
    }
}
