/*
 * Builds the category tab: a menu list on the left and a two-column grid on the right with
 * sub-category entries and that menu's goods. requestData loads the menus and reselects the
 * previous menu, or the first one. onMenuSwitch then resets paging and requests goods through
 * requestGoodsData. page and selectMenuBean are shared by menu switches, pull-to-refresh,
 * load-more and the goods callback. Each reply is checked against the page and menu it was sent
 * for before it is shown. Load-more stays off until a full page of goods arrives.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CategoryResp;
import com.mall.yougou.trade.model.GoodsListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.adapter.CategoryListAdapter;
import com.mall.yougou.trade.ui.adapter.CategoryMenuAdapter;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.good.GoodListActivity;
import com.mall.yougou.trade.ui.good.SearchActivity;
import com.mall.yougou.trade.ui.vo.CategoryGoodsVo;
import com.mall.yougou.trade.utils.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tab2Fragment extends Fragment implements View.OnClickListener {

    private RecyclerView mMenuRecyclerView, mSecondRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;

    private Map<String, CategoryGoodsVo> categoryGoodsMap = new HashMap<>();
    /**
     * The menu whose goods are shown; load-more, the reselect after a refresh and the stale-reply
     * check all read it.
     */
    private CategoryResp.MenuBean selectMenuBean = null; // 菜单切换

    public static Tab2Fragment newInstance() {
        return new Tab2Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMenuRecyclerView = view.findViewById(R.id.menu_recycler_view);
        mSmartRefreshLayout = view.findViewById(R.id.refreshLayout);
        mSecondRecyclerView = view.findViewById(R.id.secondRecyclerView);

        // 初始不启用加载更多
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reloads the menu list, which then reselects the current menu and
        // restarts its goods at page 1.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            requestData();
        });

        // 加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Before any menu is chosen there is nothing to page through.
            if (selectMenuBean == null) {
                return;
            }
            requestGoodsData(selectMenuBean.id, selectMenuBean.top_children);
        });

        // 搜索框
        view.findViewById(R.id.search_box_bg).setOnClickListener(v -> SearchActivity.launch(getActivity()));
    }

    /**
     * page is the next page to request: it is reset to 1 on a menu switch and incremented only
     * after a reply is applied.
     */
    final int perPage = 10;// 目前限制10个一页
    int page = 1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 菜单列表监听
        mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mMenuAdapter = new CategoryMenuAdapter();
        mMenuAdapter.setItemClickListener((pos, menu) -> {
            // 菜单列表点击回调
            onMenuSwitch(menu);
        });
        mMenuRecyclerView.setAdapter(mMenuAdapter);

        // 商品分类列表
        mCategoryListAdapter = new CategoryListAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Lets the adapter decide for each row whether it spans both columns or just one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mCategoryListAdapter.getSpanSize(position);
            }
        });

        mCategoryListAdapter.setItemClickListener((pos, item) -> {
            // 商品详情页
            GoodDetailActivity.launch(getActivity(), item.id);
        });
        mCategoryListAdapter.setBannerClickListener((pos, item) -> {
            // 商品列表页
            GoodListActivity.launchWithCid(getActivity(), item.id, item.cate_name);
        });

        mCategoryListAdapter.setAddCartListener((pos, item) -> {
            // 加入购物车
            ShopCartDialog dialog = new ShopCartDialog();
            dialog.setGoodId(item.id);
            dialog.show(getChildFragmentManager(), "category_goods_dialog");
        });

        mSecondRecyclerView.setLayoutManager(layoutManager);
        final int SPACE_10DP = DensityUtil.dip2px(getContext(), 10);
        final int SPACE_5DP = DensityUtil.dip2px(getContext(), 5);
        // 每个项目实现下间距10dp，商品左右间距5dp
        mSecondRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row gets 10dp below it, and only the first row gets 10dp above.
                // getGoodsPosition returns a negative number for rows that are not goods, and
                // those get no side spacing. Goods alternate by their own index: index 0 gets 5dp
                // on its right and index 1 gets 5dp on its left.
                int pos = parent.getChildAdapterPosition(view);
                if (pos > 0) {
                    // 非第一条数据不设置上边距
                } else {
                    // 第一条数据设置上边距实现按钮下边距
                    outRect.top = SPACE_10DP;
                }
                outRect.bottom = SPACE_10DP;

                // 判断商品项目的序列号
                int goodsPos = mCategoryListAdapter.getGoodsPosition(pos);
                if (goodsPos < 0) {
                    return;
                }
                if (goodsPos % 2 == 0) {
                    outRect.right = SPACE_5DP;
                } else {
                    outRect.left = SPACE_5DP;
                }
            }
        });
        mSecondRecyclerView.setAdapter(mCategoryListAdapter);

        requestData();
    }

    private CategoryMenuAdapter mMenuAdapter;
    private CategoryListAdapter mCategoryListAdapter;

    /**
     * 切换菜单列表
     */
    private void onMenuSwitch(CategoryResp.MenuBean bean) {
        // selectMenuBean and page are set before the request, so the reply's stale check compares
        // against this request.
        this.selectMenuBean = bean;
        page = 1; // 默认切换菜单回到第一页
        this.requestGoodsData(bean.id, bean.top_children);
        // Jumps to the top at once, before the new goods arrive.
        mSecondRecyclerView.scrollToPosition(0);
    }

    private void requestGoodsData(String id, final List<CategoryResp.ChildMenuBean> child) {
        // 商品列表api接口
        Map<String, String> query = new HashMap<>();
        query.put("cid", id);
        query.put("all", "1");
        query.put("page", String.valueOf(page));
        query.put("limit", String.valueOf(perPage)); // 每页数据条数
        // Captures the page this request asked for, since page may change before the reply
        // arrives.
        final int requestPage = page;

        ShopApi.getGoodsList(query, new HttpCallback<GoodsListResp>() {
            @Override
            public void onSuccess(GoodsListResp response) {
                // A reply sent before a menu switch or a refresh is for a page no longer wanted.
                if (requestPage != page || !id.equals(selectMenuBean.id)) {
                    return;
                }
                // A full page of 10 items enables load-more, while a shorter or missing list turns
                // it off; for example, 7 items disables it.
                mSmartRefreshLayout.setEnableLoadMore(response.data != null && response.data.size() >= perPage);// 滚动加载更多

                // 设置分类和商品
                mCategoryListAdapter.setUpData(child, response.data, page == 1);
                // Advanced only on an accepted reply, so an unanswered request leaves the same
                // page to ask for next time.
                page++; // 页码递增
            }

            @Override
            public void onFinish() {
                // Stops both the refresh and the load-more spinner, whichever started this
                // request.
                mSmartRefreshLayout.finishRefresh(); // 结束刷新
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    private void requestData() {
        // 加载商品分类
        ShopApi.getCategoryList(new HttpCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp response) {
                if (response == null) {
                    return;
                }
                // The menu list is replaced even when the new one is empty, and in that case no
                // goods request follows.
                mMenuAdapter.setUpData(response.data);

                // 切换到之前选中的菜单，默认第一个
                categoryGoodsMap.clear();

                if (response.data == null || response.data.size() <= 0) {
                    return;
                }

                // Reselects the menu with the same id as before a refresh. It falls back to index
                // 0 when nothing was selected or that id is gone.
                int switchPos = 0;
                if (selectMenuBean != null) {
                    for (int pos = 0; pos < response.data.size(); pos++) {
                        if (selectMenuBean.id.equals(response.data.get(pos).id)) {
                            switchPos = pos;
                            break;
                        }
                    }
                }

                Tab2Fragment.this.onMenuSwitch(response.data.get(switchPos));
            }

            @Override
            public void onFinish() {
                // Only the refresh spinner is stopped here; the goods request started by
                // onMenuSwitch stops both spinners again in its own onFinish.
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
