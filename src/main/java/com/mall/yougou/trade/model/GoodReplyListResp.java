/*
 * Product review list; each review has the reviewer's nickname and avatar, a time, text, a star
 * rating, picture urls and suk.
 */
package com.mall.yougou.trade.model;

import java.util.List;

public class GoodReplyListResp extends BaseResp {

    public List<DataBean> data;

    public static class DataBean {

        public String nickname;
        public String avatar;
        public String add_time;
        public String comment;
        public int star;
        public List<String> pics;
        public String suk;
    }
}
