/*
 * Shows coin log entries as a list. Each row has a title, date, signed amount and running balance,
 * and the amount's color depends on its leading sign. replaceData clears the list and then goes
 * through appendData, so both paths end in one full refresh. The data list is public, so code
 * outside can also read or change it.
 */
package com.mall.yougou.trade.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.UserCoinLogResp;

import java.util.ArrayList;
import java.util.List;

public class UserCoinLogAdapter extends RecyclerView.Adapter<UserCoinLogAdapter.ItemHolder> {

    public List<UserCoinLogResp.ItemBean> data = null;

    public UserCoinLogAdapter() {
        data = new ArrayList<>();
    }

    /**
     * Passing null empties the list. appendData still refreshes the view, so the list shows as
     * empty.
     */
    public void replaceData(List<UserCoinLogResp.ItemBean> itemList) {
        data.clear();
        appendData(itemList);
    }

    /**
     * Adds to the end without checking for duplicates. Every call redraws all rows, even when
     * nothing was added.
     */
    public void appendData(List<UserCoinLogResp.ItemBean> itemList) {
        if (itemList != null)
            data.addAll(itemList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_coin_log, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        UserCoinLogResp.ItemBean item = data.get(position);
        holder.tv_title.setText(item.title);
        holder.tv_money.setText(item.money);
        holder.tv_date.setText(item.create_time);

        // The balance is shown after a fixed label prefix. A null total_money appears as the text
        // "null".
        holder.tv_total_money.setText("优币：" + item.total_money);
        // Only the first character is checked: "+" gets one color, "-" another, and anything else,
        // including null, gets the grey fallback. The color is set on every bind, so a recycled
        // row never keeps the previous row's color.
        if (item.money != null && item.money.startsWith("+")) {
            holder.tv_money.setTextColor(Color.parseColor("#FF294C"));
        } else if (item.money != null && item.money.startsWith("-")) {
            holder.tv_money.setTextColor(Color.parseColor("#5DBFB8"));
        } else {
            holder.tv_money.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_date;
        TextView tv_money;
        TextView tv_total_money;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_total_money = itemView.findViewById(R.id.tv_total_money);
        }
    }
}
