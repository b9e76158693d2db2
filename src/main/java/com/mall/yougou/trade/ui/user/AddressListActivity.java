/*
 * Shows the user's saved addresses in a pull-to-refresh list, where a row can be deleted, made the
 * default, opened for editing, or a new address added. In select mode, tapping a row returns that
 * address to the caller instead. handleIntentData sets the mode first, and initView then wires the
 * adapter callbacks and starts an automatic refresh that loads the whole list through requestData.
 * Delete and set-default calls show a loading dialog, change the adapter in place on success and
 * close the swiped row. A result with request code 5001 and RESULT_OK triggers a fresh reload.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.adapter.AddressListAdapter;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.RecyclerViewSlideLeftListener;
import com.mall.yougou.trade.widget.ToastDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class AddressListActivity extends BaseActivity {
    /**
     * True when the screen was opened to pick an address. It turns off swipe actions and makes row
     * taps return the address.
     */
    private boolean fromSelect = false;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AddressListAdapter adapter;
    private RecyclerViewSlideLeftListener slideLeftListener;
    private View empty_layout;

    public static void launch(Activity activity) {
        AddressListActivity.launch(activity, false);
    }

    public static void launch(Activity activity, boolean fromSelect) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("from_select", fromSelect);
        // Started for a result with request code 3001, so the caller can read the "address_data"
        // extra that itemClick puts on the result.
        activity.startActivityForResult(intent, 3001);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switchStatusColor(true);
        setContentView(R.layout.ac_address_list);
        initTitleBar("地址管理");

        // Must run before initView, which reads fromSelect to decide swipe handling and adapter
        // mode.
        handleIntentData();
        initView();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        fromSelect = intent.getBooleanExtra("from_select", false);
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_layout = findViewById(R.id.empty_layout);

        //支持滑动删除
        slideLeftListener = new RecyclerViewSlideLeftListener(recyclerView, DensityUtil.dip2px(getApplicationContext(), 110));
        // The listener is created in both modes, so the resetState calls in delAddress and
        // defaultAddress always have an object to act on. It only receives touches outside select
        // mode.
        if (!fromSelect) recyclerView.addOnItemTouchListener(slideLeftListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new AddressListAdapter();
        adapter.setFromSelect(fromSelect);
        adapter.setItemClickListener((position, bean) -> itemClick(position, bean));
        adapter.setDeleteListener((position, bean) -> delAddress(position, bean));
        adapter.setEditListener((position, bean) -> editAddress(position, bean));
        adapter.setDefaultListener((position, bean) -> defaultAddress(position, bean));
        recyclerView.setAdapter(adapter);

        // Paging is off because the address list arrives in a single request.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh());
        // autoRefresh fires the refresh listener above, so this performs the first load.
        refreshLayout.autoRefresh();

        findViewById(R.id.add_address_button).setOnClickListener(v -> toAddAddress(v));
    }

    private void onRefresh() {
        requestData();
    }

    private void requestData() {
        ShopApi.getAddressList(new HttpCallback<AddressListResp>() {
            @Override
            public void onSuccess(AddressListResp resp) {
                adapter.setupData(resp.data);
                // The empty view shows when the data is null or has no items. setupData receives
                // the same value even when it is null.
                empty_layout.setVisibility(
                        resp.data == null || resp.data.size() <= 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // The refresh animation is ended in onFinish rather than onSuccess.
                refreshLayout.finishRefresh();
            }
        });
    }


    private void itemClick(int position, AddressListResp.DataBean data) {
        if (!fromSelect) {
            return;
        }

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        // In select mode, the tapped address is also made the default on the server before it is
        // handed back.
        ShopApi.addressDefault(data.id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {

            }

            @Override
            public void onFinish() {
                dialog.dismiss();

                // The result is built in onFinish, so returning the address does not depend on
                // onSuccess being reached.
                Intent intent = new Intent();
                intent.putExtra("address_data", data);
                setResult(RESULT_OK, intent);
                // Closes the screen after setResult, so the caller receives RESULT_OK with the
                // address.
                onBackPressed();
            }
        });
    }

    private void delAddress(int position, AddressListResp.DataBean bean) {
        if (bean == null) {
            return;
        }

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.addressDel(bean.id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("删除地址成功");
                // The swiped row is closed before the adapter removes the item at the position
                // captured when it was tapped.
                slideLeftListener.resetState();
                adapter.addressDel(position);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void editAddress(int position, AddressListResp.DataBean bean) {
        AddressEditActivity.launch(self(), bean);
    }

    private void defaultAddress(int position, AddressListResp.DataBean bean) {
        if (bean == null) {
            return;
        }
        // An address that is already the default needs no request, so only the swiped row is
        // closed.
        if (bean.isDefault()) {
            slideLeftListener.resetState();
            return;
        }

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.addressDefault(bean.id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("成功设置默认地址");
                slideLeftListener.resetState();
                adapter.addressDefault(position);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void toAddAddress(View view) {
        AddressEditActivity.launch(self(), true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 5001 and RESULT_OK hides the empty view and reloads. Other
        // results leave the list unchanged.
        if (requestCode == 5001 && resultCode == RESULT_OK) {
            empty_layout.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        }
    }
}
