/*
 * Shows the user's product reviews as a paged, pull-to-refresh list. Each row can be swiped
 * through a touch listener, deleted, or have its pictures opened full screen. onCreate builds the
 * views, and autoRefresh then starts the first load through the refresh listener. onRefresh and
 * onLoadMore both go through requestData, which uses mPage as the next page to fetch and advances
 * it only in the success callback. A delete calls the server first and removes the row from the
 * adapter only after that call reports success.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.UserReplyListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.adapter.UserReplyListAdapter;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.RecyclerViewSlideLeftListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vansz.glideimageloader.GlideImageLoader;

import java.util.List;

/**
 * 我的評價列表
 */

public class UserCommentActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserReplyListAdapter adapter;
    private View empty_view;

    /**
     * Next page to request, counting from 1. Refresh resets it to 1 and each successful response
     * increments it. A request that does not succeed leaves it unchanged, so the same page is
     * requested again next time.
     */
    private int mPage = 1;
    private int mPerPage = 10;
    private RecyclerViewSlideLeftListener slideLeftListener;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserCommentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_comment_list);
        initTitleBar("我的评价");
        initView();

        // Fires the refresh listener set in initView, so the first page loads through the same
        // path as a pull-down.
        refreshLayout.autoRefresh();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_layout);

        // The second argument is 60dp converted to pixels for this screen's density.
        slideLeftListener = new RecyclerViewSlideLeftListener(recyclerView, DensityUtil.dip2px(getApplicationContext(), 60));
        recyclerView.addOnItemTouchListener(slideLeftListener);

        final int SPACE_12DP = DensityUtil.dip2px(getApplicationContext(), 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a view without
                // an adapter position, so <= 0 gives both the first row and such views the top
                // gap. Every row gets 12dp on the other three sides.
                if (position <= 0) {
                    outRect.top = SPACE_12DP;
                }
                outRect.left = SPACE_12DP;
                outRect.right = SPACE_12DP;
                outRect.bottom = SPACE_12DP;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new UserReplyListAdapter(getApplicationContext());

        adapter.setDelListener((position, bean) -> {
            onDelete(position, bean);
        });
        adapter.setImageClickListener((position, model) -> {
            List<String> imageList = model.pics;
            // position is the tapped picture's index within this review's pics. A null list or an
            // out-of-range index opens nothing.
            if (imageList == null || position >= imageList.size()) {
                return;
            }

            Transferee.getDefault(self()).apply(
                    TransferConfig.build()
                            .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                            .setSourceImageList(imageList)
                            .setNowThumbnailIndex(position)
                            .create()
            ).show();
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener((r) -> onRefresh());
        refreshLayout.setOnLoadMoreListener((r) -> onLoadMore());
    }

    private void onRefresh() {
        // Restarting at 1 makes onSuccess replace the adapter contents instead of appending to
        // them.
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        requestData(mPage);
    }

    private void requestData(int requestPage) {
        ShopApi.getUserReplyList(String.valueOf(requestPage), String.valueOf(mPerPage), new HttpCallback<UserReplyListResp>() {
            @Override
            public void onSuccess(UserReplyListResp data) {
                // mPage still holds the page just requested, so 1 means the list is being rebuilt.
                // Example: refresh requests 1, replaces the rows, and mPage becomes 2; load-more
                // then requests 2, appends, and mPage becomes 3.
                if (mPage == 1) {
                    adapter.replaceData(data.data);
                } else {
                    adapter.appendData(data.data);
                }
                mPage++;

                // A null or short page is taken as the last one. With mPerPage 10, a page of 7
                // items turns load-more off, while a full page of 10 keeps it on.
                refreshLayout.setEnableLoadMore(!(data.data == null || data.data.size() < mPerPage));

                // Checked after the adapter update, so the empty view reflects the whole list, not
                // just this page.
                empty_view.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both are ended because one callback serves either gesture and does not record
                // which one started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void onDelete(int position, UserReplyListResp.DataBean bean) {
        // Resets the swipe listener before the delete request is sent.
        slideLeftListener.resetState();
        AlertDialog loading = LoadingBarTools.newLoading(self());
        ShopApi.productReplyDel(bean.id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp data) {
                // position was captured when delete was tapped. The loading dialog is closed
                // separately in onFinish.
                adapter.onPosDelete(position);
            }

            @Override
            public void onFinish() {
                loading.dismiss();
            }
        });

    }

}
