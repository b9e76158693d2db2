/*
 * Shows a product list. Each row has an image, a name, the current price with a smaller currency
 * sign, a struck-through original price, a sales count and a cart button. Items are copied into
 * the adapter's own list by replaceData or appendData, and each call refreshes the whole list. Row
 * taps and cart taps go to two listeners, given the holder's current position and the item at that
 * index.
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
import com.mall.yougou.trade.model.GoodsListResp;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ItemHolder> {

    /**
     * Owned by the adapter and never reassigned; callers' lists are added element by element.
     */
    private List<GoodsListResp.DataBean> data               = new ArrayList<>();

    /**
     * Clears and then delegates to appendData, so null clears the list and still triggers one
     * refresh.
     */
    public void replaceData(List<GoodsListResp.DataBean> data) {
        this.data.clear();
        appendData(data);
    }

    public void appendData(List<GoodsListResp.DataBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    private ItemClickListener<GoodsListResp.DataBean> addCartListener;

    public void setAddCartListener(ItemClickListener<GoodsListResp.DataBean> addCartListener) {
        this.addCartListener = addCartListener;
    }

    private ItemClickListener<GoodsListResp.DataBean> itemClickListener;

    public void setItemClickListener(ItemClickListener<GoodsListResp.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public GoodsListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_list_item, parent, false);
        return new GoodsListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsListAdapter.ItemHolder holder, int position) {
        GoodsListResp.DataBean bean = data.get(position);
        // Glide is given the image view's context here, not the view itself.
        Glide.with(holder.iv_good.getContext()).load(bean.image).into(holder.iv_good);
        holder.tv_good_title.setText(bean.store_name);
        // The prefix "¥ " is two characters, so the span over 0..2 shrinks the sign and the space
        // to 70% while the number keeps full size. For example, price 59.90 becomes "¥ 59.90" with
        // only the first two characters smaller.
        SpannableString spannableString = new SpannableString("¥ "+bean.price);
        spannableString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(spannableString);
        // The original price gets no space and no size span, unlike the current price above.
        holder.tv_origin_price.setText("¥"+bean.ot_price);
        // Strike-through is added to the paint's own flags, anti-aliasing among them.
        holder.tv_origin_price.getPaint().setFlags(holder.tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The sales number follows a fixed text prefix.
        holder.tv_sales_count.setText("销量"+bean.sales);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iv_good;
        TextView tv_good_title;
        TextView tv_price;
        TextView tv_origin_price;
        TextView tv_sales_count;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_good = itemView.findViewById(R.id.iv_good);
            tv_good_title = itemView.findViewById(R.id.tv_good_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_origin_price = itemView.findViewById(R.id.tv_origin_price);
            tv_sales_count = itemView.findViewById(R.id.tv_sales_count);


            // Handlers are attached once per holder; the item is resolved at click time from the
            // current adapter position.
            itemView.setOnClickListener(v -> itemClick(v));
            itemView.findViewById(R.id.cart_button).setOnClickListener(v -> addToCart(v));
        }

        /**
         * Calls addCartListener directly, so it must be set before the cart button is tapped.
         */
        private void addToCart(View v) {
            int pos = getAdapterPosition();
            addCartListener.onItemClick(pos, data.get(pos));
        }

        /**
         * Same position lookup as addToCart, reported to itemClickListener.
         */
        private void itemClick(View v) {
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }
    }
}
