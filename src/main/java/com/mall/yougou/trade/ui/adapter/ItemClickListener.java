/*
 * Callback handing a row's position and data item to the caller.
 */
package com.mall.yougou.trade.ui.adapter;

public interface ItemClickListener<T> {
    void onItemClick(int pos, T itemData);
}
