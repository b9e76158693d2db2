/*
 * Shows the user's collected goods in a RecyclerView. Each row has an image, a name, a sales count
 * and a delete button. Callers fill the adapter's own list through replaceData or appendData, and
 * can drop one row by index with removePos. Each change redraws the whole list with
 * notifyDataSetChanged. Row taps and delete taps go to two separately set listeners, each given
 * the holder's current adapter position and the item at that index.
 */
package com.mall.yougou.trade.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.UserCollectListResp;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGoodsListAdapter extends RecyclerView.Adapter<FavoriteGoodsListAdapter.ItemHolder> {

    /**
     * Starts empty and is never reassigned. Callers' items are added with addAll, so the caller's
     * list object itself is not kept.
     */
    private List<UserCollectListResp.DataBean> data   = new ArrayList<>();

    /**
     * Clears and then reuses appendData, so a null argument leaves the list empty and still
     * triggers one refresh.
     */
    public void replaceData(List<UserCollectListResp.DataBean> data) {
        this.data.clear();
        appendData(data);
    }

    public void appendData(List<UserCollectListResp.DataBean> data) {
        // Null input adds nothing, but the refresh below still runs.
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    private ItemClickListener<UserCollectListResp.DataBean> itemClickListener;
    private ItemClickListener<UserCollectListResp.DataBean> deleteListener;

    public void setItemClickListener(ItemClickListener<UserCollectListResp.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteListener(ItemClickListener<UserCollectListResp.DataBean> deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * An index at or past the end is ignored; for example, with 3 items, pos 3 returns without
     * change. The caller must pass a non-negative index.
     */
    public void removePos(int pos) {
        if (pos >= data.size()) {
            return;
        }
        data.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public FavoriteGoodsListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_favorite_layout, parent, false);
        return new FavoriteGoodsListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteGoodsListAdapter.ItemHolder holder, int position) {
        UserCollectListResp.DataBean info = data.get(position);
        Glide.with(holder.iv_goods_image).load(info.image).into(holder.iv_goods_image);
        holder.tv_goods_title.setText(info.store_name);
        // The sales number is appended to a fixed text prefix.
        holder.tv_sales_count.setText("销量"+info.sales);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods_image;
        TextView tv_goods_title;
        TextView tv_sales_count;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_goods_image = itemView.findViewById(R.id.iv_goods_image);
            tv_goods_title = itemView.findViewById(R.id.tv_goods_title);
            tv_sales_count = itemView.findViewById(R.id.tv_sales_count);

            // Listeners are attached once, when the holder is created. The item is looked up at
            // click time from the current position rather than fixed at bind time, so a recycled
            // holder reports the row it now shows.
            itemView.setOnClickListener(v -> itemClick(v));
            itemView.findViewById(R.id.delete_button).setOnClickListener(v -> onDelete(v));
        }

        /**
         * Calls itemClickListener directly, so setItemClickListener must be called before rows can
         * be tapped.
         */
        private void itemClick(View v) {
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }

        /**
         * Only reports the tap to deleteListener; removing the row from the list is left to the
         * caller, for example through removePos.
         */
        private void onDelete(View v) {
            int pos = getAdapterPosition();
            deleteListener.onItemClick(pos, data.get(pos));
        }
    }
}
