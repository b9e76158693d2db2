package com.mall.yougou.trade.utils;

import com.google.gson.Gson;
import com.mall.yougou.trade.model.CityListResp;

import java.util.List;

public class Tools {

    /**
     * The city list, fetched once and kept for the region pickers.
     */
    public static List<CityListResp.ProvinceBean> cityListData;

    private static final Gson gson = new Gson();

    public static Gson gson() {
        return gson;
    }
}
