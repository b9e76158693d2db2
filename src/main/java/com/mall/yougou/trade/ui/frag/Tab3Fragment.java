/*
 * Shows the user's shopping cart: each resume reloads the cart from ShopApi into a ShopCartAdapter
 * list, and the adapter's row callbacks (delete, open detail, check change, quantity change,
 * quantity edit) come back to this fragment. Each server-changing action calls ShopApi first and
 * only then updates the adapter, the empty view and the total-price label. Views are bound in
 * onViewCreated, and the adapter and back button are set up in onActivityCreated, which runs
 * before onResume starts the first load. The footer's select-all and settle buttons act on the
 * adapter's checked rows, and settle opens the order screen with their ids.
 */
package com.mall.yougou.trade.ui.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.ShopCartListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseFragment;
import com.mall.yougou.trade.ui.adapter.ShopCartAdapter;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.good.GoodListActivity;
import com.mall.yougou.trade.ui.good.ShopCartActivity;
import com.mall.yougou.trade.ui.order.OrderSettleActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.RecyclerViewSlideLeftListener;
import com.mall.yougou.trade.widget.ToastDialog;

import java.util.HashMap;
import java.util.Map;

public class Tab3Fragment extends BaseFragment implements View.OnClickListener {

    private View back_button;
    /**
     * Stays false unless arguments carry the flag, so the no-argument factory always hides the
     * back button.
     */
    private boolean showBackButton;

    private View all_checkbox;
    private TextView tv_total_price;
    private TextView settle_button;

    private View empty_layout;

    private RecyclerView recyclerView;
    private ShopCartAdapter mAdapter;
    /**
     * Replaced with the whole response on every successful cart load.
     */
    private ShopCartListResp cartListResp;
    private RecyclerViewSlideLeftListener slideLeftListener;

    public static Tab3Fragment newInstance() {
        return new Tab3Fragment();
    }

    /**
     * The flag goes under "show_back_button", the key handleBundleData reads back. The back
     * button's click handler casts the host activity to ShopCartActivity.
     */
    public static Tab3Fragment newInstance(boolean showBackButton) {
        Tab3Fragment fragment = new Tab3Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back_button", showBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must happen here because onActivityCreated uses back_button and
        // recyclerView right away.
        back_button = view.findViewById(R.id.back_button);
        empty_layout = view.findViewById(R.id.empty_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        all_checkbox = view.findViewById(R.id.all_checkbox);
        tv_total_price = view.findViewById(R.id.tv_total_price);
        settle_button = view.findViewById(R.id.settle_button);

        all_checkbox.setOnClickListener(this);
        settle_button.setOnClickListener(this);
        view.findViewById(R.id.guang_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the visibility line below, which reads showBackButton.
        handleBundleData();

        back_button.setVisibility(showBackButton ? View.VISIBLE : View.GONE);

        // The slide-left distance is 55dp converted to pixels for the current screen.
        slideLeftListener = new RecyclerViewSlideLeftListener(recyclerView, DensityUtil.dip2px(getActivity(), 55));
        recyclerView.addOnItemTouchListener(slideLeftListener);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each callback receives the adapter position and the row's CartData, which the handlers
        // below use to target the row.
        mAdapter = new ShopCartAdapter();
        mAdapter.setDelListener((position, data) -> delCartGood(position, data));
        mAdapter.setDetailListener((position, data) -> detailCartGood(position, data));
        // Any row check change only recomputes the total; no request is sent.
        mAdapter.setCheckChangeListener((position, data) -> checkBoxChange());
        mAdapter.setUpdateListener((position, data, cartNum) -> updateCartNum(position, data, cartNum));
        mAdapter.setEditNumListener((position, data) -> editNum(position, data));
        recyclerView.setAdapter(mAdapter);

        back_button.setOnClickListener(view -> {
            ShopCartActivity activity = (ShopCartActivity) getActivity();
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
        });
    }

    /**
     * Null arguments, as from the no-argument factory, leave showBackButton at false.
     */
    private void handleBundleData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        showBackButton = bundle.getBoolean("show_back_button", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in step with the server each time the fragment
        // returns to the foreground.
        requestCartList();
    }

    private void requestCartList() {
        showLoading();
        ShopApi.getCartList(new HttpCallback<ShopCartListResp>() {
            @Override
            public void onSuccess(ShopCartListResp data) {
                cartListResp = data;
                mAdapter.replaceData(data);
                checkEmptyView();
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * Count 0 shows the empty layout; any row hides it.
     */
    private void checkEmptyView() {
        empty_layout.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends one id under the "ids[]" key. The row is removed locally only on success, and the
     * empty view and total are then recomputed because the removed row may have been checked or
     * the last one.
     */
    private void delCartGood(int position, ShopCartListResp.CartData data) {
        Map<String, String> params = new HashMap<>();
        params.put("ids[]", data.id);

        AlertDialog loadingDialog = LoadingBarTools.newLoading(getActivity());
        ShopApi.delCart(params, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                mAdapter.delCartGood(position);
                checkEmptyView();
                checkBoxChange();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void detailCartGood(int position, ShopCartListResp.CartData data) {
        GoodDetailActivity.launch(getActivity(), data.product_id);
    }

    /**
     * Called after check changes, deletes and quantity updates, so the label always shows the
     * adapter's current checked-price string after "合计 : ".
     */
    private void checkBoxChange() {
        String price = mAdapter.getCheckPrice();
        tv_total_price.setText("合计 : " + price);
    }

    /**
     * position is the adapter position for notifyItemChanged. The local count changes only
     * after the server accepts the update, so a failed request leaves the row as it was.
     */
    private void updateCartNum(int position, ShopCartListResp.CartData data, int cartNum) {
        ShopApi.updateCart(data.id, String.valueOf(cartNum), new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                // The row's data is changed in place and then redrawn; the total is recomputed
                // because the new count changes the row's price if it is checked.
                data.cart_num = cartNum;
                mAdapter.notifyItemChanged(position);
                checkBoxChange();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_checkbox:
                // The view's selected state serves as the checkbox value, and the adapter applies
                // the new value to every row.
                all_checkbox.setSelected(!all_checkbox.isSelected());
                mAdapter.allGoodsCheck(all_checkbox.isSelected());
                break;
            case R.id.guang_button:
                GoodListActivity.launch(getActivity());
                break;
            case R.id.settle_button:
                // Opens the order screen with the ids of the rows currently checked in the
                // adapter.
                OrderSettleActivity.launch(getActivity(), mAdapter.getCheckGoodsId());
                break;
        }
    }

    /**
     * 修改商品购买数量
     */
    private void editNum(final int position, final ShopCartListResp.CartData data) {
        // Inflated with no parent because the dialog supplies its own container through setView.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.gwc_dialog_layout, null);
        final AlertDialog editNumDialog = new AlertDialog.Builder(getActivity()).create();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog take the soft
        // keyboard, and the input mode below opens it and resizes the window around it.
        editNumDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        editNumDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editNumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        editNumDialog.setView(dialogView);
        editNumDialog.show();
        // Not cancelable, so back and outside taps do not close it; only the cancel and enter
        // buttons do.
        editNumDialog.setCancelable(false);

        final TextView tvSub = dialogView.findViewById(R.id.gwc_dialog_tv_sub);
        final TextView tvAdd = dialogView.findViewById(R.id.gwc_dialog_tv_add);
        final EditText etNumber = dialogView.findViewById(R.id.gwc_dialog_et_goodscount);
        TextView tvCancel = dialogView.findViewById(R.id.gwc_dialog_bottom_tv_cancel);
        TextView tvEnter = dialogView.findViewById(R.id.gwc_dialog_bottom_tv_enter);
        // The upper bound is read once, when the dialog opens, and is shared by the plus and enter
        // checks.
        final int stock = data.productInfo.attrInfo.stock;

        // Starts from the row's current count with the cursor at the end.
        etNumber.setText(String.valueOf(data.cart_num));
        etNumber.setSelection(etNumber.length());

        // Stepping down always leaves room to step up, so plus is re-enabled, and its colour is
        // restored when the step is taken. Example: field "1" gives target 0, so the field stays
        // 1, minus is disabled and greyed, and a toast is shown. Non-numeric text makes parseInt
        // throw and the click does nothing.
        tvSub.setOnClickListener(v -> {
            tvAdd.setEnabled(true);
            try {
                int number = Integer.parseInt(etNumber.getText().toString());
                int target = number - 1;
                if (target < 1) {
                    tvSub.setEnabled(false);
                    tvSub.setTextColor(getResources().getColor(R.color.line_color));
                    ToastDialog.toast("最低1件起购");
                    return;
                }
                tvAdd.setTextColor(getResources().getColor(R.color.font));
                etNumber.setText(String.valueOf(target));
                etNumber.setSelection(etNumber.length());
            } catch (Exception e) {
                // ignore
            }
        });

        // Mirrors the minus button: minus is re-enabled and recoloured when a step succeeds.
        // Example with stock 5: field "4" becomes 5, and field "5" gives target 6, so the field
        // stays 5, plus is disabled and greyed, and a toast is shown.
        tvAdd.setOnClickListener(v -> {
            tvSub.setEnabled(true);
            try {
                int number = Integer.parseInt(etNumber.getText().toString());
                int target = number + 1;
                if (target > stock) {
                    tvAdd.setEnabled(false);
                    tvAdd.setTextColor(getResources().getColor(R.color.line_color));
                    ToastDialog.toast("库存不足");
                    return;
                }
                tvSub.setTextColor(getResources().getColor(R.color.font));
                etNumber.setText(String.valueOf(target));
                etNumber.setSelection(etNumber.length());
            } catch (Exception e) {
                // ignore
            }
        });

        tvCancel.setOnClickListener(view1 -> editNumDialog.dismiss());

        // Typed values are clamped instead of sent: with stock 5, "8" resets the field to 5 and
        // disables plus, and "0" resets it to 1 and disables minus; the dialog stays open in both
        // cases. Only an in-range number closes the dialog and goes to updateCartNum, and
        // non-numeric text leaves everything unchanged.
        tvEnter.setOnClickListener(v -> {
            try {
                int number = Integer.parseInt(etNumber.getText().toString());
                if (number < 1) {
                    ToastDialog.toast("最低1件起购");
                    etNumber.setText("1");
                    tvSub.setEnabled(false);
                    tvAdd.setEnabled(true);
                    return;
                }
                if (number > stock) {
                    ToastDialog.toast("库存不足");
                    etNumber.setText(String.valueOf(stock));
                    tvAdd.setEnabled(false);
                    tvSub.setEnabled(true);
                    return;
                }
                editNumDialog.dismiss();
                updateCartNum(position, data, number);
            } catch (Exception e) {
                // ignore
            }
        });
    }
}
