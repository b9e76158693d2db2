/*
 * Lists exchange goods in a two-column paged grid: each request asks ShopApi.getGoodsList for
 * isExchangeProduct items, filtered by a keyword when one was searched. SmartRefreshLayout's
 * refresh and load-more listeners both go through requestData, and its callback uses the shared
 * mPage to choose between replacing and appending and then advances it. Each resume shows the coin
 * balance from the saved user info. Tapping an item opens its detail page, and the cart action
 * opens ShopCartDialog in exchange mode, whose success opens order settlement for the new cart id.
 */
package com.mall.yougou.trade.ui.frag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.GoodsListResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.adapter.ExchangeGoodsAdapter;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.order.OrderSettleActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

// 兑换中心
public class Tab4Fragment extends Fragment implements View.OnClickListener{

    private TextView tv_you_coin;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private EditText search_edit;
    private View clear_button;
    private View empty_layout;

    /**
     * Next page to request: refresh resets it to 1, and every successful response adds 1.
     */
    private int mPage = 1;
    private int mPerPage = 10;
    /**
     * Changes only on the search action or the clear button, so text typed without pressing search
     * is not used by later refreshes or page loads.
     */
    private String keyword = "";

    public static Tab4Fragment newInstance() {
        return new Tab4Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_you_coin = view.findViewById(R.id.tv_you_coin);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        empty_layout = view.findViewById(R.id.empty_layout);
        search_edit = view.findViewById(R.id.search_edit);
        clear_button = view.findViewById(R.id.clear_button);

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏输入框
                    hideInputMethod(search_edit);
                    keyword = search_edit.getText().toString();
                    // autoRefresh fires the refresh listener, which restarts paging at page 1 with
                    // the new keyword.
                    refreshLayout.autoRefresh();
                    return true;
                }
                return false;
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                clear_button.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefreshData());
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMoreData());

        // 其它组件
        clear_button.setOnClickListener(this);
    }

    /**
     * Does nothing when the fragment has no activity or no view is given.
     */
    private void hideInputMethod(View editText) {
        if (getActivity() == null || editText == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        final int SPACE_15DP = DensityUtil.dip2px(getContext(), 15);
        final int SPACE_7DP = DensityUtil.dip2px(getContext(), 7);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Odd positions are the right column and get a 7dp left gap, and even positions
                // the left column with a 7dp right gap, giving about 14dp between columns; every
                // cell gets a 15dp top gap. Example: position 3 is in the right column.
                int position = parent.getChildAdapterPosition(view);
                if (position % 2 != 0) {
                    outRect.left = SPACE_7DP;
                } else {
                    outRect.right = SPACE_7DP;
                }
                outRect.top = SPACE_15DP;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button:
                hideInputMethod(search_edit);

                // The keyword is cleared before autoRefresh so page 1 is requested without a
                // filter.
                keyword = "";
                clear_button.setVisibility(View.GONE);
                search_edit.setText("");
                refreshLayout.autoRefresh();
                break;
            default:
                // ignore
        }
    }

    /**
     * Created lazily in onResume. Setup and the first load happen once per list view, while later
     * resumes only refresh the coin balance.
     */
    private ExchangeGoodsAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, unlike the adapter setup below.
        initYouCoin();
        if (recyclerView.getAdapter() == null) {
            adapter = new ExchangeGoodsAdapter();
            adapter.setItemClickListener((position, bean) -> GoodDetailActivity.launch(getActivity(), bean.id));
            adapter.setCartListener(((position, bean) -> {
                ShopCartDialog dialog = new ShopCartDialog();
                dialog.setGoodId(bean.id);
                dialog.setFromExchange(true);
                dialog.setAddCartSuccessListener(new ShopCartDialog.AddCartListener() {
                    @Override
                    public void onSuccess(String cartId) {
                        // Passes the new cart id and true to the settlement screen.
                        OrderSettleActivity.launch(getActivity(), cartId, true);
                    }

                    @Override
                    public void onFail() {

                    }
                });
                // Shown through the child fragment manager, so the dialog belongs to this
                // fragment.
                dialog.show(getChildFragmentManager(), "exchange_goods_dialog");
            }));
            recyclerView.setAdapter(adapter);
            refreshLayout.autoRefresh();
        }
    }

    private void initYouCoin() {
        UserInfoBean userInfoBean = DataSaver.getInstance(getContext()).getUserInfo();
        // Without saved user info the balance text keeps whatever it showed before.
        if (userInfoBean == null) {
            return;
        }
        tv_you_coin.setText(userInfoBean.you_money);
    }

    private void onRefreshData() {
        mPage = 1;
        requestData(mPage);
    }

    /**
     * Uses mPage as the last success left it, which is the page after the one last shown.
     */
    private void onLoadMoreData() {
        requestData(mPage);
    }

    private void requestData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("isExchangeProduct", "1");
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(mPerPage));
        // An empty keyword sends no keyword parameter at all.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        ShopApi.getGoodsList(params, new HttpCallback<GoodsListResp>() {
            @Override
            public void onSuccess(GoodsListResp data) {
                // Refresh sets mPage to 1 before the request, so a page-1 response replaces the
                // list and any later page appends.
                if (mPage == 1) {
                    adapter.replaceData(data.data);
                } else {
                    adapter.appendData(data.data);
                }
                mPage += 1;
                // Load-more stays enabled only after a full page: with limit 10, a response of 7
                // items or null data disables it.
                refreshLayout.setEnableLoadMore(data.data != null && data.data.size() >= mPerPage);
                empty_layout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Both are finished because the same callback serves refresh and load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

}
