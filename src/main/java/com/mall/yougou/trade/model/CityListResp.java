/*
 * Three-level region tree of provinces, cities and areas; each node holds n and v strings, and the
 * first two levels also hold a child list c.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class CityListResp extends BaseResp {

    public List<ProvinceBean> data;

    public static class ProvinceBean {

        public String n;

        public String v;

        public List<CityBean> c;
    }

    public static class CityBean {

        public String n;

        public String v;

        public List<AreaBean> c;
    }

    public static class AreaBean {

        public String n;
        public String v;
    }
}
