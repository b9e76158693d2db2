/*
 * Shows the user's orders. Each row has a total price with a smaller currency sign, thumbnails for
 * up to three of the order's products, a status title, an item count and a service button. The
 * constructor creates the list and converts the thumbnail size and gap to pixels. replaceData and
 * appendData then copy items in, and each refreshes the whole list. Row taps and service-button
 * taps go to two listeners, given the holder's current position and the order at that index.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.OrderListResp;
import com.mall.yougou.trade.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ItemHolder> {

    /**
     * Null only until the constructor body replaces it with an empty list.
     */
    private List<OrderListResp.DataBean> data               = null;

    /**
     * The list is created here, so data is never null after construction. Thumbnails are 85dp
     * and their gap 10dp, converted once, e.g. 255px and 30px at density 3.0.
     */
    public OrderListAdapter(Context context) {
        data = new ArrayList<>();
        IMAGE_WIDTH = DensityUtil.dip2px(context, 85);
        SPACE_10DP = DensityUtil.dip2px(context, 10);
    }

    private ItemClickListener<OrderListResp.DataBean> itemClickListener    = null;

    public void setItemClickListener(ItemClickListener<OrderListResp.DataBean> listener) {
        this.itemClickListener = listener;
    }

    private ItemClickListener<OrderListResp.DataBean> serviceClickListener = null;

    public void setServiceClickListener(ItemClickListener<OrderListResp.DataBean> listener) {
        this.serviceClickListener = listener;
    }

    /**
     * Field initializers run in textual order before the constructor body, even though these are
     * declared after the constructor. So these zeros are overwritten by the constructor, not the
     * other way round.
     */
    private int                                      IMAGE_WIDTH        = 0;
    private int                                      SPACE_10DP         = 0;

    /**
     * Clears and then delegates to appendData, so null clears the list and still refreshes it.
     */
    public void replaceData(List<OrderListResp.DataBean> itemList) {
        data.clear();
        appendData(itemList);
    }

    public void appendData(List<OrderListResp.DataBean> itemList) {
        if (itemList != null) {
            data.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        OrderListResp.DataBean orderInfo = data.get(position);
        // The span over 0..2 covers "¥ " only, shrinking the sign and the space to 70% of the text
        // size.
        SpannableString spannableString = new SpannableString("¥ "+orderInfo.total_price);
        spannableString.setSpan(new RelativeSizeSpan(0.7f),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(spannableString);
        handleGoodsImage(holder, orderInfo.cartInfo);
        // The status text is read from the nested status object.
        holder.tv_order_status.setText(orderInfo.status._title);
        // The count sits between a fixed text prefix and suffix.
        holder.tv_goods_count.setText("共"+orderInfo.total_num+"件");
    }

    private void handleGoodsImage(ItemHolder holder, List<OrderListResp.CartInfoBean> cartInfo) {
        // Clears first so a recycled holder drops the previous order's thumbnails; an empty or
        // null cart leaves the row blank.
        holder.images_layout.removeAllViews();
        if (cartInfo == null || cartInfo.size() <= 0) {
            return;
        }
        // At most three thumbnails are shown. For example, a cart of 5 entries shows entries 0 to
        // 2, while total_num is shown separately.
        int cnt = cartInfo.size();
        if (cnt > 3) {
            cnt = 3;
        }
        for (int i = 0; i < cnt; i++) {
            OrderListResp.CartInfoBean item = cartInfo.get(i);
            ImageView child = new ImageView(holder.images_layout.getContext());
            // Added before its params are read, so the parent's default LinearLayout.LayoutParams
            // are in place for the cast.
            holder.images_layout.addView(child);
            LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layParams.width = IMAGE_WIDTH;
            layParams.height = IMAGE_WIDTH;
            layParams.rightMargin = SPACE_10DP;
            child.setLayoutParams(layParams);

            // Each thumbnail URL comes from the product's nested attribute info.
            Glide.with(child).load(item.productInfo.attrInfo.image).into(child);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        TextView tv_order_status;
        TextView tv_goods_count;
        LinearLayout images_layout;
        public ItemHolder(View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_order_status = itemView.findViewById(R.id.tv_order_status);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            images_layout = itemView.findViewById(R.id.images_layout);
            // Handlers are attached once per holder, and the item is looked up at click time.
            itemView.setOnClickListener(v -> itemClick(v));
            itemView.findViewById(R.id.order_service_button).setOnClickListener(v -> serviceClick(v));
        }

        private void itemClick(View v) {
            int pos = getAdapterPosition();
            itemClickListener.onItemClick(pos, data.get(pos));
        }

        /**
         * Calls serviceClickListener directly, so setServiceClickListener must be called first.
         */
        private void serviceClick(View v) {
            int pos = getAdapterPosition();
            serviceClickListener.onItemClick(pos, data.get(pos));
        }
    }
}
