/*
 * Shows a category menu with one highlighted entry. A tap stores that entry's position in
 * selectPos, redraws every row so the old and new entries swap their highlight, and then reports
 * the tapped entry to the listener. selectPos starts at 0, so the first entry is highlighted until
 * another one is tapped.
 */
package com.mall.yougou.trade.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CategoryResp;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.ItemHolder> {
    public List<CategoryResp.MenuBean> menuList = new ArrayList<>();
    /**
     * Position of the highlighted entry. setUpData does not change it, so new data keeps the same
     * position highlighted.
     */
    private int selectPos = 0;
    private ItemClickListener<CategoryResp.MenuBean> itemClickListener;

    public void setUpData(List<CategoryResp.MenuBean> list) {
        menuList.clear();
        if(list != null) {
            menuList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener<CategoryResp.MenuBean> listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_menu, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        CategoryResp.MenuBean bean = menuList.get(position);
        // The row, its title and the check mark all use the same test, so only the row at
        // selectPos shows as selected.
        holder.item_view.setSelected(selectPos == position);
        holder.tv_menu_title.setText(bean.cate_name);
        holder.tv_menu_title.setSelected(selectPos == position);
        holder.ic_select.setVisibility(selectPos == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_menu_title;
        View item_view, ic_select;
        public ItemHolder(View itemView) {
            super(itemView);
            item_view = itemView;
            ic_select = itemView.findViewById(R.id.ic_select);
            tv_menu_title = itemView.findViewById(R.id.tv_menu_title);
            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            int pos = getAdapterPosition();
            // A second tap before the redraw has no position yet and is dropped.
            if (pos == RecyclerView.NO_POSITION) return;
            // A full redraw is needed because the previously selected row must also lose its
            // highlight.
            selectPos = pos;
            notifyDataSetChanged();
            itemClickListener.onItemClick(pos, menuList.get(pos));
        }
    }
}
