/*
 * Shows a paged, pull-to-refresh list of refund orders, requesting type "-1" or "-2" depending on
 * the applying flag passed through newInstance arguments. onActivityCreated reads that flag and
 * sets up spacing and layout. The first onResume attaches the adapter and starts a refresh, which
 * reaches requestData through the refresh listener. mPage is shared by the request code and the
 * response callback: refresh resets it to 1, load-more sends its current value, and each
 * successful response checks it to replace or append rows and then advances it.
 */
package com.mall.yougou.trade.ui.frag;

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

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.OrderRefundListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.adapter.AfterSaleOrderListAdapter;
import com.mall.yougou.trade.utils.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class AfterSaleOrderFragment extends Fragment {

    /**
     * Stays true when the fragment was created without arguments.
     */
    private boolean applying = true;
    /**
     * Next page to request; after page 1 loads it becomes 2, so the next load-more asks for page
     * 2.
     */
    private int mPage = 1;
    /**
     * Page size sent as limit, and also the row count below which load-more is turned off.
     */
    private int mPerPage = 10;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AfterSaleOrderListAdapter adapter;

    private View empty_view;

    public static AfterSaleOrderFragment newInstance(boolean applying) {
        AfterSaleOrderFragment fragment = new AfterSaleOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean("applying", applying);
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
                // Only the first item gets top space, so neighbors are separated by a single 12dp
                // bottom gap; position -1, reported for views no longer bound, is treated as first
                // too.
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

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created on the first resume of each list view. The list auto-refreshes
        // then and does not reload on later resumes.
        if (recyclerView.getAdapter() == null) {
            adapter = new AfterSaleOrderListAdapter(getContext());
            recyclerView.setAdapter(adapter);
            refreshLayout.autoRefresh();
        }
    }

    private void handleBundleData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        applying = bundle.getBoolean("applying");
    }

    /**
     * Resetting to 1 makes the response replace the list instead of appending to it.
     */
    private void onRefresh() {
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        // mPage was already advanced by the last successful response, so this asks for the
        // following page.
        requestData(mPage);
    }

    private void requestData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", applying ? "-1" : "-2");
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(mPerPage));

        ShopApi.orderRefundList(params, new HttpCallback<OrderRefundListResp>() {
            @Override
            public void onSuccess(OrderRefundListResp result) {

                // Reads the field at response time, not the page argument of this request.
                if (mPage == 1) {
                    adapter.replaceData(result.data);
                } else {
                    adapter.appendData(result.data);
                }

                mPage++;
                // Fewer rows than the page size, or none, marks the last page; e.g. 7 rows turn
                // load-more off, while exactly 10 leave it on.
                refreshLayout.setEnableLoadMore(!(result.data == null || result.data.size() < mPerPage));
                // Checked after the update, so an empty first page shows the empty view.
                empty_view.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both indicators are ended because the same callback serves refresh and load-more
                // requests.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
