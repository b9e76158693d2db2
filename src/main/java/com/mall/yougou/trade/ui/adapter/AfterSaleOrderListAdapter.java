/*
 * Lists after-sale refund records, each with order number, status, amount, date, reason, an
 * optional result and a row of reason images. Records live in an internal list that replaceData
 * resets and appendData extends, so later pages can be added after the first. Image size and
 * spacing are converted from dp to pixels once in the constructor and reused for every image view
 * built while binding.
 */
package com.mall.yougou.trade.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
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
import com.mall.yougou.trade.model.OrderRefundListResp;
import com.mall.yougou.trade.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleOrderListAdapter extends RecyclerView.Adapter<AfterSaleOrderListAdapter.ItemHolder> {
    private List<OrderRefundListResp.DataBean> data = null;

    private int IMAGE_WIDTH = 0;
    private int SPACE_5DP;

    public AfterSaleOrderListAdapter(Context context) {
        data = new ArrayList<>();
        // 70 dp and 5 dp are converted to pixels for this screen density once, not on every bind.
        IMAGE_WIDTH = DensityUtil.dip2px(context, 70);
        SPACE_5DP = DensityUtil.dip2px(context, 5);
    }

    /**
     * Clear and append share one refresh, so a null list leaves the adapter empty.
     */
    public void replaceData(List<OrderRefundListResp.DataBean> items) {
        data.clear();
        appendData(items);
    }

    public void appendData(List<OrderRefundListResp.DataBean> items) {
        // A null page adds nothing, but the list is still redrawn.
        if(items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_after_sale_order_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        OrderRefundListResp.DataBean bean = data.get(position);
        holder.tv_order_num.setText(bean.order_id);
        // A refund_status of 1 picks the first label; any other value picks the second.
        holder.tv_status.setText(bean.refund_status == 1 ? "售后中" : "售后完成");

        // The first two characters, the currency sign and the space, are drawn at 70% size. For a
        // total_price of 99.00 the text is "¥ 99.00" and only "¥ " shrinks.
        SpannableString priceString = new SpannableString("¥ " + bean.total_price);
        priceString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_order_amount.setText(priceString);

        holder.tv_date.setText(bean.refund_reason_time);
        holder.tv_reason.setText(bean.refund_reason_wap_explain);

        // The result row appears only for statuses other than 1, the same split used for the
        // status label.
        if(bean.refund_status == 1) {
            holder.result_layout.setVisibility(View.GONE);
        }else {
            holder.result_layout.setVisibility(View.VISIBLE);
            holder.tv_result.setText(bean.refund_reason);
        }

        if(bean.refund_reason_wap_img != null && bean.refund_reason_wap_img.size() > 0) {
            holder.images_layout.setVisibility(View.VISIBLE);
            // A recycled holder still has the images of the row it showed before, so they are
            // removed before this row's images are added.
            holder.images_layout.removeAllViews();

            for(String url : bean.refund_reason_wap_img) {
                ImageView imageView = new ImageView(holder.images_layout.getContext());
                // The view is added before its layout params are read. Adding it to the
                // LinearLayout gives it LinearLayout params, which the cast below needs.
                holder.images_layout.addView(imageView);
                Glide.with(imageView).load(url).into(imageView);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Each image is a square IMAGE_WIDTH on a side, with SPACE_5DP of space after it.
                layoutParams.width = layoutParams.height = IMAGE_WIDTH;
                layoutParams.rightMargin = SPACE_5DP;

                imageView.setLayoutParams(layoutParams);
            }
        }else {
            holder.images_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_order_num, tv_status, tv_order_amount, tv_date, tv_reason, tv_result;
        LinearLayout images_layout, result_layout;
        public ItemHolder(View itemView) {
            super(itemView);
            tv_order_num = itemView.findViewById(R.id.tv_order_num);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_order_amount = itemView.findViewById(R.id.tv_order_amount);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_reason = itemView.findViewById(R.id.tv_reason);
            tv_result = itemView.findViewById(R.id.tv_result);
            images_layout = itemView.findViewById(R.id.images_layout);
            result_layout = itemView.findViewById(R.id.result_layout);
        }
    }
}
