/*
 * Shows a list of saved addresses and passes each row's taps to caller-set listeners for open,
 * edit, delete and set-default. setupData keeps the caller's list by reference, and addressDel and
 * addressDefault later change that same list in place and redraw it. fromSelect hides the edit
 * button, but it is read only when a row holder is created.
 */
package com.mall.yougou.trade.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.AddressListResp;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ItemHolder> {
    /**
     * Held by reference, not copied, so removals and default flags changed here are visible in the
     * caller's list. It is null until setupData runs, and getItemCount treats that as zero rows.
     */
    private List<AddressListResp.DataBean> data;
    private ItemClickListener<AddressListResp.DataBean> editListener;
    private ItemClickListener<AddressListResp.DataBean> deleteListener;
    private ItemClickListener<AddressListResp.DataBean> defaultListener;
    private ItemClickListener<AddressListResp.DataBean> itemClickListener;

    /**
     * One builder is reused for every bind so that no new one is allocated each time. It has to be
     * emptied before each use.
     */
    private StringBuilder sb = new StringBuilder();
    private boolean fromSelect;

    /**
     * This value is read in the ItemHolder constructor, so set it before the list creates rows.
     * Holders that already exist keep the edit button visibility they were built with.
     */
    public void setFromSelect(boolean select) {
        fromSelect = select;
    }

    public void setupData(List<AddressListResp.DataBean> newData) {
        data = newData;
        notifyDataSetChanged();
    }

    public void setEditListener(ItemClickListener<AddressListResp.DataBean> editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(ItemClickListener<AddressListResp.DataBean> deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDefaultListener(ItemClickListener<AddressListResp.DataBean> defaultListener) {
        this.defaultListener = defaultListener;
    }

    public void setItemClickListener(ItemClickListener<AddressListResp.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Removes the row at pos and redraws the whole list. A pos at or past the end, such as 3 in a
     * list of three, changes nothing.
     */
    public void addressDel(int pos) {
        if (pos >= data.size()) {
            return;
        }
        data.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Makes pos the only default: every item is set to 0 and then the chosen one to 1. Flags of
     * 1,0,0 with pos 2 become 0,0,1. A pos out of range leaves the flags as they are.
     */
    public void addressDefault(int pos) {
        if (pos >= data.size()) {
            return;
        }
        for (AddressListResp.DataBean item : data) {
            item.is_default = 0;
        }
        data.get(pos).is_default = 1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        AddressListResp.DataBean bean = data.get(position);
        holder.tv_user_name.setText(bean.real_name);
        holder.tv_user_phone.setText(bean.phone);

        // Clears the text the previous bind left in the shared builder.
        sb.setLength(0);
        // Default addresses get leading spaces. The same isDefault test shows ic_default below, so
        // the text start moves only when that marker is visible.
        if (bean.isDefault()) {
            sb.append("              ");
        }
        // The parts are joined with no separator between province, city, district and detail.
        sb.append(bean.province).append(bean.city).append(bean.district).append(bean.detail);
        holder.tv_address_detail.setText(sb.toString());
        holder.ic_default.setVisibility(bean.isDefault() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        View edit_address_button, ic_default;
        TextView tv_user_name, tv_user_phone, tv_address_detail;
        public ItemHolder(View itemView) {
            super(itemView);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            tv_user_phone = itemView.findViewById(R.id.tv_user_phone);
            tv_address_detail = itemView.findViewById(R.id.tv_address_detail);
            ic_default = itemView.findViewById(R.id.ic_default);

            edit_address_button = itemView.findViewById(R.id.edit_address_button);
            // Set once per holder from fromSelect; binding never changes it again.
            edit_address_button.setVisibility(fromSelect ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(view -> {
                itemClick(view);
            });

            edit_address_button.setOnClickListener(view -> {
                addressEdit(view);
            });

            itemView.findViewById(R.id.default_button).setOnClickListener(view -> {
                addressDefault(view);
            });
            itemView.findViewById(R.id.delete_button).setOnClickListener(view -> {
                addressDelete(view);
            });
        }


        private void itemClick(View view) {
            // A row tapped while the list is being rebuilt has no position, so the tap is dropped.
            // Each handler below makes the same check before it reads data.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            itemClickListener.onItemClick(pos, data.get(pos));
        }
        private void addressEdit(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            editListener.onItemClick(pos, data.get(pos));
        }
        private void addressDefault(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            defaultListener.onItemClick(pos, data.get(pos));
        }
        private void addressDelete(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            deleteListener.onItemClick(pos, data.get(pos));
        }
    }
}
