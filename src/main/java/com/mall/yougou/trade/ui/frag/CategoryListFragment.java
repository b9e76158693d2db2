/*
 * Lays out up to nine categories as three rows of three equal-width cells from a list handed in
 * with setData. onActivityCreated renders once from whatever list is set at that moment. Rows are
 * filled only as far as the list reaches, and a partly filled row is padded with blank cells so
 * widths stay equal. Tapping a filled cell opens the goods list for that category's id and name.
 */
package com.mall.yougou.trade.ui.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.HomeCategoryResp;
import com.mall.yougou.trade.ui.good.GoodListActivity;
import com.mall.yougou.trade.utils.DensityUtil;

import java.util.List;

public class CategoryListFragment extends Fragment {

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_category_list, container, false);
    }

    private LinearLayout layout_1;
    private LinearLayout layout_2;
    private LinearLayout layout_3;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout_1 = view.findViewById(R.id.layout_1);
        layout_2 = view.findViewById(R.id.layout_2);
        layout_3 = view.findViewById(R.id.layout_3);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Must be set through setData before onActivityCreated; setting it later does not redraw the
     * rows.
     */
    private List<HomeCategoryResp.DataBean> data;

    private void initData() {

        // A null or empty list leaves all three rows empty.
        if(data == null || data.size() <= 0)
            return;

        // E.g. 5 items: row one gets items 0-2, row two gets 3 and 4 plus one blank cell, and row
        // three stays empty; items past index 8 are never shown.
        fillData(0, 3, layout_1);

        if(data.size() <= 3)
            return;
        else
            fillData(3, 6, layout_2);

        if(data.size() <= 6)
            return;
        else
            fillData(6, 9, layout_3);
    }

    /**
     * start is inclusive and end exclusive; each index makes one cell whether or not the list has
     * an item there.
     */
    private void fillData(int start, int end, LinearLayout layout) {
        Log.e("fillData", " == " +data.size());
        for(int i = start; i < end; i ++ ){
            HomeCategoryResp.DataBean bean = null;
            if(i < data.size()){
                bean = data.get(i);
            }

            // Inflating against a LinearLayout parent gives the cell LinearLayout.LayoutParams,
            // which the cast below relies on; the cell joins the target row only through addView.
            View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.item_home_category_list, layout_1, false);
            ImageView iv_category_image = view.findViewById(R.id.iv_category_image);
            TextView tv_name = view.findViewById(R.id.tv_name);

            // Blank cells get no image, no text and no click handler.
            if(bean != null){
                Glide.with(iv_category_image).load(bean.pic).into(iv_category_image);
                tv_name.setText(bean.cate_name);

                // Copied into locals so each click lambda keeps its own cell's values.
                String id = bean.id;
                String name = bean.cate_name;
                view.setOnClickListener(v -> {
                    GoodListActivity.launchWithCid(getActivity(), id, name );
                });
            }

            layout.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Width 0 with weight 1 splits the row evenly. Every cell, including the last, gets a
            // 10dp right margin.
            params.width = 0;
            params.weight = 1;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.rightMargin = DensityUtil.dip2px(getContext(), 10);
            view.setLayoutParams(params);
        }

    }

    public void setData(List<HomeCategoryResp.DataBean> data) {
        this.data = data;
    }
}
