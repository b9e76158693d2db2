/*
 * Shows the user's coin income and expense log as a paged pull-to-refresh list, with income and
 * expense totals above it, and a rule button that opens a web page. Paging works like the other
 * list screens: refresh resets mPage to 1, load-more requests the current mPage, and each
 * successful response replaces or appends items and then advances mPage.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.UserCoinLogResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.adapter.UserCoinLogAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class UserCoinLogActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_zhichu, tv_shouru;
    private UserCoinLogAdapter adapter = null;
    private View empty_view;

    private int mPage = 1;
    /**
     * Page size sent with each request. It is also the threshold that decides whether load-more
     * stays enabled.
     */
    private int mPerPage = 10;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserCoinLogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_coin_log);
        initTitleBar("优币收支");

        initView();
        // Called after initView, because the refresh listener that performs the first load is
        // registered there.
        refreshLayout.autoRefresh();
    }

    private void initView() {
        tv_zhichu = findViewById(R.id.tv_zhichu);
        tv_shouru = findViewById(R.id.tv_shouru);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_layout);

        findViewById(R.id.rule_button).setOnClickListener(v -> CommonWebActivity.launchWithUrl(self(), "优币规则", "https://www.store.example/api/article/details?id=3"));

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore());

        adapter = new UserCoinLogAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh() {
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        requestData(mPage);
    }

    private void requestData(int page) {
        ShopApi.getUserCoinLog(String.valueOf(page), String.valueOf(mPerPage), new HttpCallback<UserCoinLogResp>() {
            @Override
            public void onSuccess(UserCoinLogResp resp) {
                //优币支出与收入合计
                tv_zhichu.setText(resp.data.total_out);
                // The totals are overwritten from every response, including load-more pages.
                tv_shouru.setText(resp.data.total_in);

                // A refresh sets mPage to 1 and replaces the list. Later pages are appended.
                if (mPage == 1) {
                    adapter.replaceData(resp.data.items);
                } else {
                    adapter.appendData(resp.data.items);
                }
                mPage++;
                // Load-more stays on only while a page comes back full. With mPerPage 10, a page
                // of 10 items keeps it on and a page of 7 turns it off.
                refreshLayout.setEnableLoadMore(!(resp.data == null || resp.data.items.size() < mPerPage));
                empty_view.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both animations end here, since this one callback serves both refresh and
                // load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
