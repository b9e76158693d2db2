/*
 * Shows recommended goods from the home index response. Each card has an image, a name, a price
 * with a smaller currency sign, a struck-through original price and a cart button. setupData keeps
 * the caller's list reference, which may be null. Row taps and cart taps go to two listeners,
 * given the holder's current position and the item at that index.
 */
package com.mall.yougou.trade.ui.adapter;

import android.graphics.Paint;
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

public class RecommendGoodsAdapter extends RecyclerView.Adapter<RecommendGoodsAdapter.ItemHolder> {

    /**
     * Null until setupData runs; getItemCount treats null as zero rows.
     */
    private List<HomeIndexResp.BestList> data;
    private ItemClickListener<HomeIndexResp.BestList> cartListener;
    private ItemClickListener<HomeIndexResp.BestList> itemClickListener;

    public void setCartListener(ItemClickListener<HomeIndexResp.BestList> cartListener) {
        this.cartListener = cartListener;
    }

    public void setItemClickListener(ItemClickListener<HomeIndexResp.BestList> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's reference and redraws all rows; null empties the view.
     */
    public void setupData(List<HomeIndexResp.BestList> bestLists) {
        this.data = bestLists;
        notifyDataSetChanged();
    }

    @Override
    public RecommendGoodsAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_recommend_list, parent, false);
        return new RecommendGoodsAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendGoodsAdapter.ItemHolder holder, int position) {
        HomeIndexResp.BestList info = data.get(position);
        Glide.with(holder.recommend_image_view).load(info.image).into(holder.recommend_image_view);
        holder.tv_recommend_title.setText(info.store_name);
        // Indices 0..2 cover "¥ " only, so the sign and the space are drawn at 70% while the price
        // keeps full size.
        SpannableString spannableString = new SpannableString("¥ "+info.price);
        spannableString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(spannableString);
        // Here the original price keeps the space after the sign, but it has no size span.
        holder.tv_origin_price.setText("¥ "+info.ot_price);
        // Strike-through is added to the paint's own flags, anti-aliasing among them.
        holder.tv_origin_price.getPaint().setFlags(holder.tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so no row is bound before data arrives.
        return data == null ? 0 : data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView recommend_image_view;
        TextView tv_recommend_title;
        TextView tv_price;
        TextView tv_origin_price;
        public ItemHolder(View itemView) {
            super(itemView);
            recommend_image_view = itemView.findViewById(R.id.recommend_image_view);
            tv_recommend_title = itemView.findViewById(R.id.tv_recommend_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_origin_price = itemView.findViewById(R.id.tv_origin_price);

            // Attached once per holder; clicks resolve the item from the current adapter position.
            itemView.setOnClickListener(v -> itemClick(v));
            itemView.findViewById(R.id.cart_button).setOnClickListener(v -> addCart(v));
        }

        private void itemClick(View v) {
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }

        /**
         * Calls cartListener directly, so setCartListener must be called before the cart button is
         * tapped.
         */
        private void addCart(View v) {
            int pos = getAdapterPosition();
            cartListener.onItemClick(pos, data.get(pos));
        }
    }
}
