/*
 * Shows the shopping cart as a list and keeps track of which rows are checked for settlement. The
 * static cartCheckedIds set is what decides checks: each bind rereads a row's checked flag from
 * it, and the click handlers, allGoodsCheck and delCartGood all write to it. replaceData loads
 * valid rows first and invalid rows after, and fills priceNum on the valid ones. getCheckPrice and
 * getCheckGoodsId read the checked flags to build the total and the id list. Quantity, delete,
 * detail and check clicks are passed to listeners set from outside, and those listeners do the
 * real cart changes.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.ShopCartListResp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.ItemHolder> {

    /**
     * Row order: all valid items, then all invalid items. Positions given to listeners index into
     * this list.
     */
    private List<ShopCartListResp.CartData> cartDataList = null;
    /**
     * Gets the requested new quantity; the adapter never changes cart_num itself.
     */
    private ICartUpdateNumListener updateNumListener = null;
    private ItemClickListener<ShopCartListResp.CartData> editNumListener = null;
    private ItemClickListener<ShopCartListResp.CartData> delListener = null;
    private ItemClickListener<ShopCartListResp.CartData> detailListener = null;
    private ItemClickListener<ShopCartListResp.CartData> checkChangeListener = null;
    /**
     * Static, so every adapter instance shares it, and each constructor call replaces it with an
     * empty set. It is kept by id, not by position, so checks survive replaceData and row
     * removals.
     */
    public static Set<String> cartCheckedIds = null;

    public void setEditNumListener(ItemClickListener<ShopCartListResp.CartData> editNumListener) {
        this.editNumListener = editNumListener;
    }

    public void setUpdateListener(ICartUpdateNumListener listener) {
        this.updateNumListener = listener;
    }

    public void setDelListener(ItemClickListener<ShopCartListResp.CartData> delListener) {
        this.delListener = delListener;
    }

    public void setDetailListener(ItemClickListener<ShopCartListResp.CartData> detailListener) {
        this.detailListener = detailListener;
    }

    public void setCheckChangeListener(ItemClickListener<ShopCartListResp.CartData> checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public interface ICartUpdateNumListener {
        void updateCartNum(int pos, ShopCartListResp.CartData data, int num);
    }

    /**
     * A null response or null data returns early and leaves the current rows as they are.
     * cartCheckedIds is not cleared here, so a reloaded row with an id that was checked before
     * shows as checked again on bind.
     */
    public void replaceData(ShopCartListResp cartListResp) {
        if (cartListResp == null || cartListResp.data == null) return;

        cartDataList.clear();
        if (cartListResp.data.valid != null) {
            for (ShopCartListResp.CartData cartData : cartListResp.data.valid) {
                cartData.isValid = true;
                // The price string is parsed once here so getCheckPrice can multiply it directly.
                // For example "12.50" becomes 12.5. Invalid rows skip this step.
                if (cartData.productInfo.attrInfo != null)
                    cartData.productInfo.attrInfo.priceNum = Float.parseFloat(cartData.productInfo.attrInfo.price);
                cartDataList.add(cartData);
            }
        }

        if (cartListResp.data.invalid != null) {
            for (ShopCartListResp.CartData cartData : cartListResp.data.invalid) {
                cartData.isValid = false;
                cartDataList.add(cartData);
            }
        }
        notifyDataSetChanged();
    }

    public ShopCartAdapter() {
        cartDataList = new ArrayList<>();
        cartCheckedIds = new HashSet<>();
    }

    /**
     * Unchecking clears every id and does not call checkChangeListener. Checking adds the id of
     * every row that shows a checkbox, and then calls the listener.
     */
    public void allGoodsCheck(boolean ifCheck) {
        for (ShopCartListResp.CartData it: cartDataList) {
            // Even when checking, a row stays unchecked if it is offline, out of stock or has no
            // attrInfo. These are the same cases where onBindViewHolder hides the checkbox.
            it.checked = ifCheck && !it.productOffline() && !it.productStock() && it.productInfo.attrInfo != null;
        }

        if (!ifCheck) {
            cartCheckedIds.clear();
            notifyDataSetChanged();
            return;
        }

        for (ShopCartListResp.CartData it: cartDataList) {
            if (it.checked)
                cartCheckedIds.add(it.id);
        }

        // Position 0 and null data tell the listener this is a bulk change, not a single row.
        checkChangeListener.onItemClick(0, null);
        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked. The id is also dropped from the checked set so the total
     * and id list no longer include it.
     */
    public void delCartGood(int pos) {
        if (pos >= cartDataList.size())
            return;

        ShopCartListResp.CartData cartGd = cartDataList.remove(pos);
        cartCheckedIds.remove(cartGd.id);
        notifyDataSetChanged();
    }

    /**
     * Builds a comma-joined list of checked ids in row order. For example, checked ids 5 and 8
     * give "5,8", and no checked rows give an empty string.
     */
    public String getCheckGoodsId() {
        StringBuilder sb = new StringBuilder();
        for (ShopCartListResp.CartData it: cartDataList) {
            if (it.checked) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(it.id);
            }
        }
        return sb.toString();
    }

    /**
     * Adds priceNum × cart_num over the checked rows. For example, a checked row at 12.5 with
     * cart_num 3 gives 37.5, shown as "￥37.50". Locale.CHINA makes sure the decimal separator is a
     * dot.
     */
    public String getCheckPrice() {
        if (cartDataList == null || cartDataList.size() <=0) {
            return "￥0.00";
        }

        float total = 0;
        for (ShopCartListResp.CartData it: cartDataList) {
            if (it.checked) {
                float price = it.productInfo.attrInfo.priceNum;
                total += price * it.cart_num;
            }
        }
        return "￥" + String.format(Locale.CHINA, "%.2f", total);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_goods, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {

        // Recycled holders may still show another row's state, so visibility and selection are
        // reset to their defaults before the row-specific cases change them.
        ShopCartListResp.CartData data = cartDataList.get(position);
        holder.ll_operate_layout.setVisibility(View.VISIBLE);
        holder.check_box.setVisibility(View.VISIBLE);
        // The set, not the row's own flag, decides the check state, so the flag is refreshed here
        // on every bind.
        data.checked = cartCheckedIds.contains(data.id);
        holder.check_box.setSelected(data.checked);

        Glide.with(holder.iv_goods.getContext())
                .load(data.productInfo.attrInfo != null ? data.productInfo.attrInfo.image : null)
                .into(holder.iv_goods);
        // Offline and out-of-stock rows hide the checkbox and quantity controls. They are removed
        // from the checked set and unchecked, so they are never settled.
        if (data.productOffline()) {
            holder.goods_flag.setVisibility(View.VISIBLE);
            holder.goods_flag.setImageResource(R.mipmap.off_shelf);
            holder.check_box.setVisibility(View.GONE);
            holder.ll_operate_layout.setVisibility(View.GONE);
            holder.check_box.setSelected(false);
            data.checked = false;
            cartCheckedIds.remove(data.id);
        } else if (data.productStock()) {
            holder.goods_flag.setVisibility(View.VISIBLE);
            holder.goods_flag.setImageResource(R.mipmap.icon_buhuo);
            holder.check_box.setVisibility(View.GONE);
            holder.ll_operate_layout.setVisibility(View.GONE);
            holder.check_box.setSelected(false);
            data.checked = false;
            cartCheckedIds.remove(data.id);
        } else {
            holder.goods_flag.setVisibility(View.GONE);
        }

        holder.tv_title.setText(data.productInfo.store_name);
        holder.tv_spec.setText(data.productInfo.attrInfo != null ? data.productInfo.attrInfo.suk : "");

        // A row with no attrInfo has no price, so its controls and checkbox are hidden and the
        // price and count are blanked. The return skips the price formatting below.
        if (data.productInfo.attrInfo == null) {
            holder.ll_operate_layout.setVisibility(View.GONE);
            holder.check_box.setVisibility(View.GONE);
            holder.tv_price.setText("");
            holder.tv_num.setText("");
            return;
        }

        // The span covers the first two characters, the "¥ " prefix, and draws them at 70% size.
        // For example, "¥ 9.90" shows the symbol smaller than the number.
        String priceStr = "¥ " + data.productInfo.attrInfo.price;
        SpannableString spannableString = new SpannableString(priceStr);
        RelativeSizeSpan span = new RelativeSizeSpan(0.7f);
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(spannableString);
        holder.tv_num.setText(String.valueOf(data.cart_num));
    }

    /**
     * Click listeners are attached once per holder. Each handler reads getAdapterPosition at click
     * time, so it finds the row now bound, and it ignores clicks while the position is
     * NO_POSITION.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        ImageView check_box;
        ImageView iv_goods;
        ImageView goods_flag;
        TextView tv_title;
        TextView tv_price;
        TextView tv_num;
        TextView tv_spec;
        ImageView reduce_button;
        ImageView add_button;
        View ll_operate_layout;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            check_box = itemView.findViewById(R.id.check_box);
            iv_goods = itemView.findViewById(R.id.iv_goods);
            goods_flag = itemView.findViewById(R.id.goods_flag);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_spec = itemView.findViewById(R.id.tv_spec);
            reduce_button = itemView.findViewById(R.id.reduce_button);
            add_button = itemView.findViewById(R.id.add_button);
            ll_operate_layout = itemView.findViewById(R.id.ll_operate_layout);

            tv_num.setOnClickListener(this::editNum);
            add_button.setOnClickListener(this::addGoodNum);
            reduce_button.setOnClickListener(this::reduceGoodNum);
            check_box.setOnClickListener(this::checkBoxClick);
            iv_goods.setOnClickListener(this::detailCartGood);
            itemView.findViewById(R.id.delete_button).setOnClickListener(this::delCartGood);
        }

        /**
         * Marks the row checked before handing it to editNumListener, so an edited row is counted
         * in the total.
         */
        private void editNum(View view) {

            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            data.checked = true;
            check_box.setSelected(true);
            cartCheckedIds.add(data.id);

            editNumListener.onItemClick(pos, data);
        }

        private void checkBoxClick(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            // Flips the view's own selected state and copies it to the row. The listener runs
            // before cartCheckedIds is updated, so it sees the new flag but the old set.
            view.setSelected(!view.isSelected());
            data.checked = view.isSelected();
            checkChangeListener.onItemClick(pos, data);

            if (data.checked)
                cartCheckedIds.add(data.id);
            else
                cartCheckedIds.remove(data.id);
        }

        private void delCartGood(View view) {

            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            delListener.onItemClick(pos, data);
        }

        private void detailCartGood(View view) {

            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            detailListener.onItemClick(pos, data);
        }

        /**
         * The row is checked even when the stock limit stops the increase. For example, with
         * cart_num 3 and stock 3, the row becomes checked and no update is requested.
         */
        private void addGoodNum(View view) {

            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            data.checked = true;
            check_box.setSelected(true);
            cartCheckedIds.add(data.id);
            if (data.cart_num >= data.productInfo.attrInfo.stock) {
                return;
            }

            updateNumListener.updateCartNum(pos, data, data.cart_num + 1);
        }

        /**
         * The floor is 1, so at cart_num 1 the row is only checked and no update is requested.
         * Otherwise the listener gets cart_num − 1.
         */
        private void reduceGoodNum(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ShopCartListResp.CartData data = cartDataList.get(pos);
            data.checked = true;
            check_box.setSelected(true);
            cartCheckedIds.add(data.id);
            if (data.cart_num <= 1) {
                return;
            }

            updateNumListener.updateCartNum(pos, data, data.cart_num -1);
        }
    }

    @Override
    public int getItemCount() {
        return cartDataList.size();
    }
}
