/*
 * Home page reply: a banner list, one background banner, one category banner, a best-seller list
 * nested under info, and a like list. Gson binds each field by its exact name, so renaming a field
 * without @SerializedName leaves it null.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class HomeIndexResp extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public List<BannerBean> banner;

        public HeadBg bgBanner;

        public InfoBean info;

        public List<LikeInfo> likeInfo;

        public CategoryBanner categoryBanner;
    }

    public static class BannerBean {
        public String pic;
        public String url;
        public String id;
        public String name;
    }


    public static class HeadBg {
        public String pic;
        public String id;
        public String title;
    }

    public static class CategoryBanner {
        public String pic;
        public String title;
        public String id;
    }

    public static class InfoBean {

        /**
         * Bound to the JSON key bastList by this exact name; Gson leaves it null if the key
         * differs.
         */
        public List<BestList> bastList;
    }

    /**
     * BestList and LikeInfo carry the same six string fields but are separate types, so code
     * written for one cannot take the other.
     */
    public static class BestList {
        public String ot_price;

        public String price;

        public String id;
        public String store_name;

        public String image;

        public String sales;
    }

    public static class LikeInfo {
        public String ot_price;
        public String price;
        public String id;
        public String store_name;
        public String image;
        public String sales;
    }
}
