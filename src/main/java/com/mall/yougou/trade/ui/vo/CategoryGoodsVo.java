/*
 * Paging state for a category's goods list: page number, page size of 20, and the loaded items.
 */
package com.mall.yougou.trade.ui.vo;

import com.mall.yougou.trade.model.GoodsListResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类
 */
public class CategoryGoodsVo {

    public int page = 1;
    public int perpage = 20;
    public List<GoodsListResp.DataBean> data = new ArrayList<>();

    public boolean isEmpty(){
        return data == null || data.isEmpty();
    }
}
