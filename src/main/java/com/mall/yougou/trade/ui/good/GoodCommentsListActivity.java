/*
 * Lists a product's reviews with pull-to-refresh and paged load-more. The good id and review count
 * arrive as intent extras set by launch, and the count is shown in the title. Both gestures go
 * through requestData, which sends id, page and limit to the reply-list API; mPage is the shared
 * cursor that a refresh resets to 1 and each successful response advances after replacing or
 * appending the list. Tapping a picture in a review opens a full-screen viewer over that review's
 * pictures.
 */
package com.mall.yougou.trade.ui.good;

import android.app.Activity;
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
import com.mall.yougou.trade.model.GoodReplyListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.adapter.GoodCommentListAdapter;
import com.mall.yougou.trade.utils.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vansz.glideimageloader.GlideImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodCommentsListActivity extends BaseActivity {

    private String good_id;
    private String reply_count;

    // 刷新加载布局
    private SmartRefreshLayout refreshLayout;
    // 列表
    private RecyclerView recyclerView;
    // 空布局
    private View empty_layout;
    // 适配器
    private GoodCommentListAdapter adapter;

    /**
     * Next page to request, 1-based; it only advances inside onSuccess.
     */
    int mPage = 1;
    // 每页获取数量
    int mPerPage = 10;

    public static void launch(Activity fromAc, String good_id, String reply_count) {
        Intent intent = new Intent(fromAc, GoodCommentsListActivity.class);
        intent.putExtra("good_id", good_id);
        intent.putExtra("reply_count", reply_count);
        fromAc.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchStatusColor(true);
        setContentView(R.layout.ac_good_comment_list);

        // Extras must be read before the title is built, otherwise reply_count would still be null
        // and the title would show "null".
        handleIntentData();
        initTitleBar("商品评价 (" + reply_count + ")");

        initView();
        initData();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        // Without an intent both fields stay null and requests go out with a null id.
        if (intent == null) {
            return;
        }

        good_id = intent.getStringExtra("good_id");
        reply_count = intent.getStringExtra("reply_count");
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_layout = findViewById(R.id.empty_layout);

        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore());

        int SPACE_12DP = DensityUtil.dip2px(getApplicationContext(), 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Only position 0 gets a top inset, so items are separated by a single 12dp bottom
                // inset instead of a doubled gap; a view no longer bound to the adapter reports -1
                // and also takes the top inset.
                if (pos <= 0) {
                    outRect.top = SPACE_12DP;
                }

                outRect.left = SPACE_12DP;
                outRect.right = SPACE_12DP;
                outRect.bottom = SPACE_12DP;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adapter = new GoodCommentListAdapter(getApplicationContext());
        adapter.setImageClickListener((position, replyBean) -> {
            List<String> source_list = replyBean.pics;
            // Ignores a tap whose index falls outside the review's picture list.
            if (source_list == null || position >= source_list.size()) {
                return;
            }

            TransferConfig transferConfig = TransferConfig.build()
                    .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                    .setSourceImageList(source_list)
                    .setNowThumbnailIndex(position)
                    .create();

            Transferee transferee = Transferee.getDefault(self());
            transferee.apply(transferConfig).show();
        });
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // Triggers the refresh listener, so the first page loads through onRefresh with the
        // refresh animation shown.
        refreshLayout.autoRefresh();
    }

    private void onRefresh() {
        mPage = 1;
        requestData(mPage);
    }

    private void onLoadMore() {
        // Requests whatever mPage the last success left, e.g. 2 after page 1 has loaded.
        requestData(mPage);
    }

    private void requestData(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("id", good_id);
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(mPerPage));

        ShopApi.getGoodReplyList(map, new HttpCallback<GoodReplyListResp>() {
            @Override
            public void onSuccess(GoodReplyListResp resp) {
                // Checks mPage rather than the page argument: refresh sets 1, the response
                // replaces the list and mPage becomes 2; load-more then asks for 2, appends, and
                // mPage becomes 3.
                if (mPage == 1) {
                    adapter.replaceData(resp.data);
                } else {
                    adapter.appendData(resp.data);
                }
                mPage++;
                // Load-more stays enabled while a page returns any items; a short page keeps it
                // on, and the next, empty page turns it off.
                refreshLayout.setEnableLoadMore(resp.data != null && resp.data.size() > 0);

                // Uses the adapter's total count, so an empty later page leaves earlier reviews
                // visible and the empty view hidden.
                empty_layout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both finish calls are made because this one callback serves refresh and
                // load-more alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

}
