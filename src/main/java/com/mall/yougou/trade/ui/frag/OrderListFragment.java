/*
 * Shows a paged, pull-to-refresh list of orders filtered by a tab index and, optionally, by
 * exchange orders, both read from the newInstance arguments. Paging works through mPage: refresh
 * resets it to 1, load-more sends its current value, and each successful response replaces or
 * appends rows and then advances it. Tapping a row opens the order detail screen. The service
 * action builds an order card and, inside the callback of a permission check, starts a
 * customer-service chat with that card and the saved user's name and uid.
 */
package com.mall.yougou.trade.ui.frag;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.permission.PermissionXUtil;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.OrderListResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.adapter.OrderListAdapter;
import com.mall.yougou.trade.ui.order.OrderDetailActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.moor.imkf.model.entity.CardInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class OrderListFragment extends Fragment {

    /**
     * Tab index 0-4, turned into the request's type value by getOrderTypeVal.
     */
    private int orderType = 0;
    private boolean exchangeOrder = false;
    private int mPage = 1;
    private int mPerPage = 10;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;

    private View empty_view;

    /**
     * Same as the two-argument form with the exchange-order filter off.
     */
    public static OrderListFragment newInstance(int orderType) {
        return newInstance(orderType, false);
    }

    public static OrderListFragment newInstance(int orderType, boolean exchangeOrder) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("order_type", orderType);
        args.putBoolean("exchange_order", exchangeOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        empty_view = view.findViewById(R.id.empty_layout);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            onRefresh();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onLoadMore();
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleBundleData();

        int SPACE_12DP = DensityUtil.dip2px(getContext(), 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the first item, or a view reported at position -1, gets top space; all
                // items share the 12dp side and bottom gaps.
                if (position <= 0) {
                    outRect.top = SPACE_12DP;
                }
                outRect.left = SPACE_12DP;
                outRect.right = SPACE_12DP;
                outRect.bottom = SPACE_12DP;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void handleBundleData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Missing keys fall back to tab 0 and no exchange filter.
        orderType = bundle.getInt("order_type", 0);
        exchangeOrder = bundle.getBoolean("exchange_order", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are wired and the first refresh is triggered once per list view, when it has
        // no adapter yet, so a view made again after being destroyed is filled too.
        if (recyclerView.getAdapter() == null) {
            adapter = new OrderListAdapter(getContext());
            adapter.setItemClickListener((position, data) -> {
                itemClick(position, data);
            });
            adapter.setServiceClickListener((position, data) -> {
                serviceClick(position, data);
            });
            recyclerView.setAdapter(adapter);
            refreshLayout.autoRefresh();
        }

    }

    private void onRefresh() {
        // Resetting to 1 makes the response replace the list instead of appending to it.
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        // mPage was already advanced by the last successful response.
        requestData(mPage);
    }

    private void requestData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", getOrderTypeVal());
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(mPerPage));
        // The key is left out entirely when the flag is off.
        if (exchangeOrder) {
            params.put("is_exchange_order", "1");
        }

        ShopApi.getOrderList(params, new HttpCallback<OrderListResp>() {
            @Override
            public void onSuccess(OrderListResp result) {

                // Reads the field at response time, not this request's page argument.
                if (mPage == 1) {
                    adapter.replaceData(result.data);
                } else {
                    adapter.appendData(result.data);
                }

                mPage++;
                // Fewer rows than the page size, or none, ends paging; e.g. 4 rows turn load-more
                // off, while 10 leave it on.
                refreshLayout.setEnableLoadMore(!(result.data == null || result.data.size() < mPerPage));
                // Evaluated after the update, so an empty first page shows the empty view.
                empty_view.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both indicators are ended because the same callback serves refresh and
                // load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Tabs 1 to 4 map to the strings "0" to "3", one below the index, e.g. tab 3 sends "2"; tab 0
     * and any other index send an empty string.
     */
    private String getOrderTypeVal() {
        switch (orderType) {
            case 0:
                return "";
            case 1:
                return "0";
            case 2:
                return "1";
            case 3:
                return "2";
            case 4:
                return "3";
        }

        return "";
    }

    private void itemClick(int position, OrderListResp.DataBean data) {
        // Opens the detail screen by order_id; the position is not used.
        OrderDetailActivity.launch(getActivity(), data.order_id);
    }

    /**
     * Card values are kept in fields so the permission callback reads what the latest serviceClick
     * wrote.
     */
    String goodImage="";
    String name = "";
    String price = "";
    private void serviceClick(int position, OrderListResp.DataBean data) {
        // Nothing happens without an order, or once the fragment is no longer attached to an
        // activity.
        if (data == null || getActivity() == null) {
            return;
        }

        // The card always shows this order. Its image is the first cart item's, which requires
        // its productInfo and attrInfo to be present, and is left empty without cart items.
        goodImage = "";
        name = "订单ID：" + data.order_id;
        // E.g. total_price "99.00" gives "¥99.00".
        price = "¥" + data.total_price;
        if(data.cartInfo != null && data.cartInfo.size() > 0){
            goodImage = data.cartInfo.get(0).productInfo.attrInfo.image;
        }

        // Everything inside runs as the callback given to checkPermission, together with the two
        // permissions listed after it.
        PermissionXUtil.checkPermission(getActivity(), () -> {

            KfStartHelper helper = new KfStartHelper(getActivity());
            helper.closeLog();

            // Card arguments are the image, a fixed title, the order-ID line and the price, with
            // the last one left empty.
            helper.setCard(new CardInfo(goodImage, "订单咨询", name, price,""));

            UserInfoBean bean = DataSaver.getInstance(getActivity()).getUserInfo();
            // Without saved user info, the chat starts under an anonymous-user name and an empty
            // uid.
            helper.initSdkChat("YOUR_KF_ACCESS_ID", bean == null ? "匿名用户" : bean.real_name, bean == null ? "" : bean.uid);
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

}
