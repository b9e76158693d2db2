// Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner.holder.Holder): one
// banner page; initView finds the page's views once, updateUI binds one item of the list.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
