/*
 * Shows goods from the home index response. Each card has an image, a name, a price with a smaller
 * currency sign, a sales count and a cart button. setupData keeps the caller's list reference
 * rather than copying it, and a null list shows nothing. Row taps and cart taps go to two
 * listeners, given the holder's current position and the item at that index.
 */
package com.mall.yougou.trade.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.HomeIndexResp;

import java.util.List;

public class HotGoodsListAdapter extends RecyclerView.Adapter<HotGoodsListAdapter.ItemHolder> {

    /**
     * Null until setupData runs. The caller's list is used as is, so later changes to it appear
     * only after another notify.
     */
    private List<HomeIndexResp.LikeInfo> data             = null;

    private ItemClickListener<HomeIndexResp.LikeInfo>    itemClickListener  = null;
    private ItemClickListener<HomeIndexResp.LikeInfo>    addCartListener    = null;

    public void setItemClickListener(ItemClickListener<HomeIndexResp.LikeInfo> listener) {
        this.itemClickListener = listener;
    }

    public void setAddCartListener(ItemClickListener<HomeIndexResp.LikeInfo> listener) {
        this.addCartListener = listener;
    }

    /**
     * Replaces the reference and redraws everything; passing null empties the view.
     */
    public void setupData(List<HomeIndexResp.LikeInfo> likes) {
        data = likes;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_hot_goods, parent, false);
        return new HotGoodsListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        HomeIndexResp.LikeInfo info = data.get(position);
        Glide.with(holder.iv_image).load(info.image).into(holder.iv_image);
        holder.tv_title.setText(info.store_name);
        // The span over indices 0..2 covers "¥ " only, drawing it at 70% size while the price
        // keeps full size.
        SpannableString spannableString = new SpannableString("¥ "+info.price);
        spannableString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(spannableString);
        holder.tv_sales.setText("销量"+info.sales);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows, so no rows are bound before setupData supplies data.
        return data == null ? 0 : data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_title;
        TextView tv_price;
        TextView tv_sales;
        public ItemHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_sales = itemView.findViewById(R.id.tv_sales);

            // Attached once, when the holder is created. The item is looked up at click time, so
            // recycled holders report their current row.
            itemView.setOnClickListener(v -> itemClick(v));
            itemView.findViewById(R.id.cart_button).setOnClickListener(v -> addCart(v));
        }

        private void itemClick(View v) {
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }

        /**
         * Calls addCartListener directly, so setAddCartListener must be called first.
         */
        private void addCart(View v) {
            int pos = getAdapterPosition();
            addCartListener.onItemClick(pos, data.get(pos));
        }
    }
}
