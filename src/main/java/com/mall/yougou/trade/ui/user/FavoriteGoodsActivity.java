/*
 * Shows the user's favorite goods in a paged pull-to-refresh list. Tapping a row opens the goods
 * detail, and swiping it left reveals a delete action that removes the favorite on the server and
 * then drops the row locally. Paging is driven by the shared mPage field: refresh resets it to 1,
 * load-more requests its current value, and each successful response either replaces or appends
 * data and then advances it.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.UserCollectListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.adapter.FavoriteGoodsListAdapter;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.RecyclerViewSlideLeftListener;
import com.mall.yougou.trade.widget.ToastDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class FavoriteGoodsActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FavoriteGoodsListAdapter mAdapter;
    private RecyclerViewSlideLeftListener slideLeftListener;
    /**
     * Holds the next page to request. For example, a refresh loads page 1 and sets this to 2, and
     * two load-mores then leave it at 4.
     */
    private int mPage = 1;
    private int mPerPage = 10;
    private View empty_layout;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FavoriteGoodsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_goods_favorite);
        initTitleBar("我的收藏");
        initView();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_layout = findViewById(R.id.empty_layout);

        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore());

        //支持滑动删除
        slideLeftListener = new RecyclerViewSlideLeftListener(recyclerView, DensityUtil.dip2px(getApplicationContext(), 60));
        recyclerView.addOnItemTouchListener(slideLeftListener);

        // Converted to pixels once and reused for every row offset.
        final int SPACE_10DP = DensityUtil.dip2px(getApplicationContext(), 10f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Position 0 gets a top gap. The <= 0 test also covers RecyclerView.NO_POSITION
                // (-1) for rows being removed. Every row gets a bottom gap, so rows sit 10dp
                // apart.
                if (parent.getChildAdapterPosition(view) <= 0) {
                    outRect.top = SPACE_10DP;
                }

                outRect.bottom = SPACE_10DP;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mAdapter = new FavoriteGoodsListAdapter();
        mAdapter.setItemClickListener((position, bean) -> onItemClick(position, bean));
        mAdapter.setDeleteListener((position, bean) -> cancelGoodFavorite(position, bean));
        recyclerView.setAdapter(mAdapter);

        refreshLayout.autoRefresh();
    }


    private void onItemClick(int position, UserCollectListResp.DataBean bean) {
        GoodDetailActivity.launch(self(), bean.pid);
    }

    private void cancelGoodFavorite(int pos, UserCollectListResp.DataBean bean) {
        // The swiped row closes before the null check, so it also closes when nothing is sent.
        slideLeftListener.resetState();
        if (bean == null) {
            return;
        }

        JsonObject requestJson = new JsonObject();
        // Uses the entry's pid, the same value onItemClick passes to GoodDetailActivity, tagged
        // with the category "product".
        requestJson.addProperty("id", bean.pid);
        requestJson.addProperty("category", "product");

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.delGoodCollect(requestJson, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("操作成功");
                // Removes by the position captured when delete was tapped.
                mAdapter.removePos(pos);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void onRefresh() {
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        requestData(mPage);
    }

    private void requestData(int page) {
        ShopApi.getUserCollectList(String.valueOf(page), String.valueOf(mPerPage), new HttpCallback<UserCollectListResp>() {
            @Override
            public void onSuccess(UserCollectListResp resp) {
                // Checks the mPage field, not the page argument. A refresh sets it to 1, so it
                // replaces the list and moves to 2, and the next load-more requests 2, appends and
                // moves to 3.
                if (mPage == 1) {
                    mAdapter.replaceData(resp.data);
                } else {
                    mAdapter.appendData(resp.data);
                }
                mPage++;

                // Load-more turns off only when a page comes back null or empty. A short but
                // non-empty page keeps it on, and the next load then returns empty.
                refreshLayout.setEnableLoadMore(!(resp.data == null || resp.data.size() <= 0));
                empty_layout.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both animations are stopped because this one callback serves refresh and
                // load-more alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
