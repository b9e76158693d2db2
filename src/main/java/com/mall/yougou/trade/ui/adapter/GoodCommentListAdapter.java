/*
 * Lists product reviews. Each row shows a nickname, a date, the comment text, a spec string, a row
 * of star icons and optional photo thumbnails. Pixel sizes for icons, thumbnails and gaps are
 * computed once from dp in the constructor and reused in every bind. onBindViewHolder rebuilds the
 * star row on every bind and the photo row whenever photos exist, because holders are recycled
 * between reviews. Tapping a photo reports its index within the row, together with the whole
 * review, to the image listener.
 */
package com.mall.yougou.trade.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.GoodReplyListResp;
import com.mall.yougou.trade.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodCommentListAdapter extends RecyclerView.Adapter<GoodCommentListAdapter.ItemHolder> {

    /**
     * Pixel sizes for the 15dp star icons and the 5dp gaps after stars and photos. They stay 0
     * until the constructor sets them.
     */
    private int                             SPACE_15DP = 0;
    private int                             SPACE_5DP  = 0;
    /**
     * Pixel edge length of each square photo thumbnail.
     */
    private int                             SPACE_70DP;

    private List<GoodReplyListResp.DataBean> data       = new ArrayList<>();

    /**
     * The context supplies the screen density. For example, at density 2.0 this gives 10, 30 and
     * 140 px.
     */
    public GoodCommentListAdapter(Context context) {
        SPACE_5DP = DensityUtil.dip2px(context, 5);
        SPACE_15DP = DensityUtil.dip2px(context, 15);
        SPACE_70DP = DensityUtil.dip2px(context, 70);
    }

    public void replaceData(List<GoodReplyListResp.DataBean> data) {
        this.data.clear();
        appendData(data);
    }

    public void appendData(List<GoodReplyListResp.DataBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    private ItemClickListener<GoodReplyListResp.DataBean> imageClickListener;

    public void setImageClickListener(ItemClickListener<GoodReplyListResp.DataBean> listener) {
        imageClickListener = listener;
    }

    @Override
    public GoodCommentListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_comment_list, parent, false);
        return new GoodCommentListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodCommentListAdapter.ItemHolder holder, int position) {
        GoodReplyListResp.DataBean info = data.get(position);
        holder.tv_nickname.setText(info.nickname);
        holder.tv_date.setText(info.add_time);
        holder.tv_content.setText(info.comment);
        holder.tv_goods_spec.setText(info.suk);
        // Drops the stars left by the previous binding; without this, a recycled row would keep
        // adding icons.
        holder.star_layout.removeAllViews();
        // Adds one icon per star, so a star value of 0 or less draws none. For example, star 4
        // adds four 15dp icons, each followed by a 5dp margin.
        for (int i = 0; i < info.star; i++) {
            ImageView child = new ImageView(holder.star_layout.getContext());
            child.setImageResource(R.mipmap.ic_good_comment);
            // The child is added before its params are read. addView without params gives it the
            // parent's default LinearLayout.LayoutParams, which is what makes the cast below
            // valid.
            holder.star_layout.addView(child);
            LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layParams.width = SPACE_15DP;
            layParams.height = SPACE_15DP;
            layParams.rightMargin = SPACE_5DP;
            child.setLayoutParams(layParams);
        }
        // With no pictures the row is only hidden. Thumbnails from an earlier binding stay in it,
        // out of sight, until a later bind with pictures clears them.
        if (info.pics == null || info.pics.size() <= 0) {
            holder.images_layout.setVisibility(View.GONE);
        } else {
            holder.images_layout.setVisibility(View.VISIBLE);
            holder.images_layout.removeAllViews();

            for (String urlStr : info.pics) {
                ImageView child = new ImageView(holder.images_layout.getContext());
                holder.images_layout.addView(child);
                // The index is taken from the view's place in the layout at click time, so the
                // first photo reports 0. The listener receives the review and that index, not the
                // URL.
                child.setOnClickListener(v -> {
                    int pos = holder.images_layout.indexOfChild(v);
                    imageClickListener.onItemClick(pos, info);
                });
                // Glide ties the load to the child view's lifecycle.
                Glide.with(child).load(urlStr).into(child);
                LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                layParams.width = SPACE_70DP;
                layParams.height = SPACE_70DP;
                layParams.rightMargin = SPACE_5DP;
                child.setLayoutParams(layParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_nickname;
        TextView tv_date;
        TextView tv_content;
        TextView tv_goods_spec;
        LinearLayout star_layout;
        LinearLayout images_layout;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_goods_spec = itemView.findViewById(R.id.tv_goods_spec);
            star_layout = itemView.findViewById(R.id.star_layout);
            images_layout = itemView.findViewById(R.id.images_layout);

        }
    }
}
