/*
 * Shows a paged, sortable list of goods fetched through ShopApi, filtered by a search keyword or a
 * category id passed in the launching Intent. onCreate reads the extras, wires the views, then
 * starts a pull-to-refresh whose listener calls onRefresh and so requestData for page 1. The
 * filter tabs keep the sort state only in the selected flag of each tab and the visibility of its
 * arrow views, and requestData reads it back from there. mPage is shared between a request and its
 * callback: it decides between replacing and appending, and it advances only when a page arrives.
 */
package com.mall.yougou.trade.ui.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.GoodsListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.adapter.GoodsListAdapter;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class GoodListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read from the Intent extras; each stays null when the launch method used did not supply it,
     * and requestData leaves null or empty values out of the request.
     */
    String keyword = null;
    String cid = null;
    String title = null;

    private TextView tv_keyword;
    private LinearLayout filter_layout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ConstraintLayout zong_he_button, sale_button, price_button;
    private View sale_arrow_up, sale_arrow_down, price_arrow_up, price_arrow_down;
    private View empty_layout;

    private GoodsListAdapter mAdapter;

    /**
     * Next page to request, starting at 1; onRefresh resets it and onSuccess increments it, so
     * after pages 1 and 2 have loaded it holds 3.
     */
    int mPage = 1;
    /**
     * Sent as the limit parameter and also used as the threshold that decides whether load-more
     * stays enabled.
     */
    int mPerPage = 10;


    /**
     * Opens the list with no keyword or category, so the request carries only sort and paging
     * parameters.
     */
    public static void launch(Activity from) {
        Intent intent = new Intent(from, GoodListActivity.class);
        from.startActivity(intent);
    }

    public static void launchWithKeyword(Activity from, String keyword) {
        Intent intent = new Intent(from, GoodListActivity.class);
        intent.putExtra("keyword", keyword);
        from.startActivity(intent);
    }

    /**
     * The title only labels the header; cid is what filters the request.
     */
    public static void launchWithCid(Activity from, String cid, String title) {
        Intent intent = new Intent(from, GoodListActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("title", title);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_good_list);

        // Extras must be read before initData, which shows the keyword or title and starts the
        // first load.
        handleIntentData();
        initView();
        initData();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        keyword = intent.getStringExtra("keyword");
        cid = intent.getStringExtra("cid");
        title = intent.getStringExtra("title");
    }



    private void initView() {
        tv_keyword = findViewById(R.id.tv_keyword);
        filter_layout = findViewById(R.id.filter_layout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        zong_he_button = findViewById(R.id.zong_he_button);
        sale_button = findViewById(R.id.sale_button);
        price_button = findViewById(R.id.price_button);

        sale_arrow_up = findViewById(R.id.sale_arrow_up);
        sale_arrow_down = findViewById(R.id.sale_arrow_down);
        price_arrow_up = findViewById(R.id.price_arrow_up);
        price_arrow_down = findViewById(R.id.price_arrow_down);

        empty_layout = findViewById(R.id.empty_layout);

        // Both listeners lead to requestData; the autoRefresh calls below go through the refresh
        // listener.
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            onRefresh();
        });
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> {
            onLoadMore();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new GoodsListAdapter();
        // Add-to-cart opens the option dialog for the good; tapping the card opens its detail
        // screen.
        mAdapter.setAddCartListener((position, bean) -> {
            goodAddCart(bean);
        });
        mAdapter.setItemClickListener((position, bean) -> {
            goodItemClick(bean);
        });
        recyclerView.setAdapter(mAdapter);

        // Starts on the overall tab, so no sort parameter is sent and every sort arrow shows as
        // neutral; switchSales and switchPrice rely on that neutral state.
        switchZongHe(zong_he_button);

        zong_he_button.setOnClickListener(this);
        sale_button.setOnClickListener(this);
        price_button.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.search_box_layout).setOnClickListener(this);
    }

    private void goodAddCart(GoodsListResp.DataBean bean) {
        ShopCartDialog goodsOptionDialog = new ShopCartDialog();
        goodsOptionDialog.setGoodId(bean.id);
        goodsOptionDialog.show(getSupportFragmentManager(), "goods_detail_dialog");
    }

    private void goodItemClick(GoodsListResp.DataBean bean) {
        GoodDetailActivity.launch(self(), bean.id);
    }



    private void initData() {
        // The keyword takes priority over the title; with neither, the header keeps its text from
        // the layout.
        if (!TextUtils.isEmpty(keyword)) {
            tv_keyword.setText(keyword);
        } else if (!TextUtils.isEmpty(title)) {
            tv_keyword.setText(title);
        }

        // Shows the refresh animation and fires the refresh listener, which loads page 1.
        refreshLayout.autoRefresh();
    }

    /**
     * Making both arrow pairs visible sets the neutral state, which the next sales or price tap
     * reads as ascending.
     */
    private void switchZongHe(View button) {
        updateFilterTab(button);
        sale_arrow_up.setVisibility(View.VISIBLE);
        sale_arrow_down.setVisibility(View.VISIBLE);
        price_arrow_up.setVisibility(View.VISIBLE);
        price_arrow_down.setVisibility(View.VISIBLE);
    }

    private void switchSales(View button) {
        updateFilterTab(button);

        // Resetting the price arrows makes a later price tap start at ascending again.
        price_arrow_up.setVisibility(View.VISIBLE);
        price_arrow_down.setVisibility(View.VISIBLE);

        // The two lines reduce to isAsc = down arrow visible. From the neutral state, with both
        // arrows visible, the first tap gives ascending; a second tap finds the down arrow hidden
        // and switches to descending, and a third switches back.
        boolean isAsc = sale_arrow_down.getVisibility() != View.VISIBLE;
        isAsc = !isAsc;

        sale_arrow_up.setVisibility(isAsc ? View.VISIBLE : View.INVISIBLE);
        sale_arrow_down.setVisibility(isAsc ?View.INVISIBLE : View.VISIBLE);
    }

    private void switchPrice(View button) {
        updateFilterTab(button);
        sale_arrow_up.setVisibility(View.VISIBLE);
        sale_arrow_down.setVisibility(View.VISIBLE);

        // Same toggle as for sales: a visible down arrow, including the neutral state, turns into
        // ascending.
        boolean isAsc = price_arrow_down.getVisibility() != View.VISIBLE;
        isAsc = !isAsc;

        price_arrow_up.setVisibility(isAsc ? View.VISIBLE : View.INVISIBLE);
        price_arrow_down.setVisibility(isAsc ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Each child of filter_layout must be a ConstraintLayout with at least two children, or the
     * cast or the calls on its children fail. The first child gets the selected flag and the
     * second is shown only on the target tab. getSaleSort and getPriceSort read the selected flag
     * set here.
     */
    private void updateFilterTab(View target) {
        for (int i = 0; i < filter_layout.getChildCount(); i++) {
            ConstraintLayout buttonView = (ConstraintLayout) filter_layout.getChildAt(i);
            View tv = buttonView.getChildAt(0);
            View v = buttonView.getChildAt(1);

            buttonView.setSelected(buttonView == target);
            tv.setSelected(buttonView == target);
            v.setVisibility(buttonView == target ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void onRefresh() {
        // Resetting before the request makes onSuccess replace the list instead of appending to
        // it.
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        // mPage already points past the last loaded page because onSuccess incremented it.
        requestData(mPage);
    }

    private void requestData(int page) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        // A category request also sends all=1 alongside cid.
        if (!TextUtils.isEmpty(cid)) {
            params.put("cid", cid);
            params.put("all", "1");
        }
        // At most one of the two sort values is set, because updateFilterTab selects only the
        // target tab.
        String saleSort = getSaleSort();
        if (!TextUtils.isEmpty(saleSort)) {
            params.put("salesOrder", saleSort);
        }
        String priceSort = getPriceSort();
        if (!TextUtils.isEmpty(priceSort)) {
            params.put("priceOrder", priceSort);
        }

        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(mPerPage));

        ShopApi.getGoodsList(params, new HttpCallback<GoodsListResp>() {
            @Override
            public void onSuccess(GoodsListResp data) {
                // Tests the field rather than the page argument; the two match because mPage
                // changes only on success or on refresh.
                if (mPage == 1) {
                    mAdapter.replaceData(data.data);
                } else {
                    mAdapter.appendData(data.data);
                }

                mPage++;
                // With a limit of 10, a page of 10 items keeps load-more on, while 7 items or a
                // null list turn it off, so a short page counts as the last one.
                refreshLayout.setEnableLoadMore(data.data != null && data.data.size() >= mPerPage);
                // Counted after the merge, so the empty view appears only when the whole list is
                // empty, not just the latest page.
                empty_layout.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            // Stops whichever of the two indicators started this request.
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Returns null when the sales tab is not selected, so the parameter is dropped; otherwise the
     * arrow that switchSales left visible gives the direction.
     */
    private String getSaleSort() {
        if (!sale_button.isSelected()) {
            return null;
        }
        return sale_arrow_up.getVisibility() == View.VISIBLE ? "asc" : "desc";
    }

    private String getPriceSort() {
        if (!price_button.isSelected()) {
            return null;
        }
        return price_arrow_up.getVisibility() == View.VISIBLE ? "asc" : "desc";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            // This list closes once the search screen opens; a new search then opens a fresh list
            // activity.
            case R.id.search_box_layout:
                SearchActivity.launch(self());
                onBackPressed();
                break;

            // Each tab tap updates the sort state first, then reloads from page 1 so the request
            // uses the parameters just set.
            case R.id.zong_he_button:
                switchZongHe(v);
                refreshLayout.autoRefresh();
                break;

            case R.id.sale_button:
                switchSales(v);
                refreshLayout.autoRefresh();
                break;

            case R.id.price_button:
                switchPrice(v);
                refreshLayout.autoRefresh();
                break;
        }
    }

}
