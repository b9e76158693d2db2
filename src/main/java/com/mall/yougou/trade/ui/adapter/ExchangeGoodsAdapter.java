/*
 * Lists goods that can be exchanged, each with image, name and price. Taps on a row or on its cart
 * button go to two caller-set listeners. Rows come from an internal list that replaceData resets
 * and appendData extends, so later pages are added without losing earlier ones. Each handler
 * reports the tapped row's adapter position together with its item.
 */
package com.mall.yougou.trade.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.GoodsListResp;

import java.util.ArrayList;
import java.util.List;

public class ExchangeGoodsAdapter extends RecyclerView.Adapter<ExchangeGoodsAdapter.ItemHolder> {
    private ItemClickListener<GoodsListResp.DataBean> itemClickListener = null;
    private ItemClickListener<GoodsListResp.DataBean> cartListener = null;
    /**
     * The adapter owns this list; callers' items are copied into it with addAll.
     */
    private List<GoodsListResp.DataBean> data = new ArrayList<>();

    public void setCartListener(ItemClickListener<GoodsListResp.DataBean> cartListener) {
        this.cartListener = cartListener;
    }

    public void setItemClickListener(ItemClickListener<GoodsListResp.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(List<GoodsListResp.DataBean> items) {
        data.clear();
        appendData(items);
    }

    /**
     * A null page adds nothing, but the list is still redrawn.
     */
    public void appendData(List<GoodsListResp.DataBean> items) {
        if(items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_goods, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        GoodsListResp.DataBean bean = data.get(position);
        Glide.with(holder.iv_goods).load(bean.image).into(holder.iv_goods);
        holder.tv_title.setText(bean.store_name);
        // The price field is what fills the coin count text.
        holder.tv_coin_num.setText(bean.price);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods;
        TextView tv_title, tv_coin_num;

        public ItemHolder(View itemView) {
            super(itemView);
            iv_goods = itemView.findViewById(R.id.iv_goods);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_coin_num = itemView.findViewById(R.id.tv_coin_num);

            itemView.setOnClickListener(view -> {
                itemClick(view);
            });

            itemView.findViewById(R.id.cart_button).setOnClickListener(view -> {
                addCart(view);
            });
        }

        private void itemClick(View view) {
            // The position is read at tap time, so a row that has moved since binding reports its
            // current index.
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }
        private void addCart(View view) {
            int pos = getAdapterPosition();
            cartListener.onItemClick(pos, data.get(pos));
        }
    }
}
