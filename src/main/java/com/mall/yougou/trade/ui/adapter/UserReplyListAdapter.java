/*
 * Lists a user's reviews, each with an order id, comment text, product title and spec, and a row
 * of photos made at bind time. The constructor converts the photo size and gap from dp to pixels
 * once, and every bind reuses those values. Delete and image clicks go to listeners set from
 * outside, and they get the row data and a position: the row index for delete, and the photo index
 * for images. onPosDelete removes a row locally by index.
 */
package com.mall.yougou.trade.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.UserReplyListResp;
import com.mall.yougou.trade.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class UserReplyListAdapter extends RecyclerView.Adapter<UserReplyListAdapter.ItemHolder> {

    private ItemClickListener<UserReplyListResp.DataBean> delListener = null;
    private ItemClickListener<UserReplyListResp.DataBean> imageClickListener = null;
    /**
     * Width and height of each photo in pixels, set from 80dp in the constructor.
     */
    int SPACE_80DP = 0;
    /**
     * Right margin after each photo in pixels, set from 10dp in the constructor.
     */
    int SPACE_10DP = 0;
    private List<UserReplyListResp.DataBean> data = new ArrayList<>();

    public UserReplyListAdapter(Context context) {
        SPACE_80DP = DensityUtil.dip2px(context, 80);
        SPACE_10DP = DensityUtil.dip2px(context, 10);
    }

    public void setDelListener(ItemClickListener<UserReplyListResp.DataBean> delListener) {
        this.delListener = delListener;
    }

    public void setImageClickListener(ItemClickListener<UserReplyListResp.DataBean> imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Clears the list and reuses appendData, so a null list leaves it empty and still refreshes
     * the view.
     */
    public void replaceData(List<UserReplyListResp.DataBean> itemList) {
        data.clear();
        appendData(itemList);
    }

    public void appendData(List<UserReplyListResp.DataBean> itemList) {
        if (itemList != null)
            data.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked. A full refresh follows, so positions held by later rows
     * move down by one.
     */
    public void onPosDelete(int pos) {
        if (pos >= data.size())
            return;
        data.remove(pos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_reply_list, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        UserReplyListResp.DataBean item = data.get(position);
        holder.tv_order_id.setText(item.order_id);
        holder.tv_content.setText(item.comment);
        holder.tv_goods_title.setText(item.productInfo.store_name);
        holder.tv_goods_suk.setText(item.productInfo.attrInfo.suk);

        // Holders are reused, so photo views left from an earlier row are removed before this
        // row's photos are added.
        holder.images_layout.removeAllViews();
        if (item.pics == null || item.pics.size() <= 0) {
            holder.images_layout.setVisibility(View.GONE);
        } else {
            holder.images_layout.setVisibility(View.VISIBLE);
            for (String pic: item.pics) {
                ImageView imageView = new ImageView(holder.images_layout.getContext());
                // The view is added before its layout params are read. Adding it lets the
                // LinearLayout give it default LinearLayout.LayoutParams, which makes the cast
                // below work. Before it is added, getLayoutParams returns null.
                holder.images_layout.addView(imageView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.height = params.width = SPACE_80DP;
                params.rightMargin = SPACE_10DP;
                imageView.setLayoutParams(params);
                Glide.with(holder.images_layout.getContext()).load(pic).into(imageView);
                imageView.setOnClickListener(v -> {
                    // The index is looked up at click time from the view's place in the layout,
                    // and it matches its place in pics. For example, tapping the third photo
                    // passes 2 along with the whole review.
                    imageClickListener.onItemClick(holder.images_layout.indexOfChild(v), item);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_order_id;
        TextView tv_content;
        LinearLayout images_layout;
        TextView tv_goods_title;
        TextView tv_goods_suk;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tv_order_id = itemView.findViewById(R.id.tv_order_id);
            tv_content = itemView.findViewById(R.id.tv_content);
            images_layout = itemView.findViewById(R.id.images_layout);
            tv_goods_title = itemView.findViewById(R.id.tv_goods_title);
            tv_goods_suk = itemView.findViewById(R.id.tv_goods_suk);

            itemView.findViewById(R.id.delete_button).setOnClickListener(this::itemDelete);
        }

        /**
         * The position is read at click time, so the listener gets the row now bound to this
         * holder. The adapter does not remove anything here; it only passes the row on.
         */
        private void itemDelete(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            UserReplyListResp.DataBean item = data.get(pos);
            delListener.onItemClick(pos, item);
        }
    }
}
