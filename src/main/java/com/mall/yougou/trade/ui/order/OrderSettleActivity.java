/*
 * Runs the checkout screen for a set of cart items, or for an exchange paid in 优币. After the
 * intent is read, an order-confirm request renders the shipping address and goods, and only its
 * callback starts the price computation, because pricing needs the returned order key. The confirm
 * response (orderConfirmData) and the computed prices (priceData) are shared state that submit
 * later reads. Submit creates the order and then opens either the order detail or the payment
 * screen before closing. A picked address triggers a full reload of the confirmation.
 */
package com.mall.yougou.trade.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.OrderComputeResp;
import com.mall.yougou.trade.model.OrderConfirmResp;
import com.mall.yougou.trade.model.OrderCreateResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.user.AddressListActivity;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

import java.util.List;

public class OrderSettleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shortcut for a normal purchase, with the exchange flag fixed to false.
     */
    public static void launch(Activity from, String cartIds) {
        launch(from, cartIds, false);
    }

    /**
     * Passes the cart IDs and exchange flag as extras that handleIntentData reads back. The screen
     * is opened with startActivity, so it returns no result.
     */
    public static void launch(Activity from, String cartIds, boolean fromExchange) {
        Intent intent = new Intent(from, OrderSettleActivity.class);
        intent.putExtra("cart_ids", cartIds);
        intent.putExtra("from_exchange", fromExchange);
        from.startActivity(intent);
    }

    private TextView tv_user_name;
    private TextView tv_user_phone;
    private TextView tv_address_detail;
    private LinearLayout goods_layout;
    private View goods_expand_button;
    private TextView tv_goods_amount;
    private TextView tv_fare;
    private TextView tv_total_price;
    private EditText remark_edit;
    private View add_address_button;

    /**
     * Sent as cartId in the confirm request.
     */
    private String cart_ids;
    /**
     * Comes from the intent, not from the server. It decides whether payType is sent and where
     * submit navigates.
     */
    private boolean fromExchange;

    /**
     * Holds the latest confirm response, which submit needs for orderKey and the address ID.
     */
    private OrderConfirmResp.DataBean orderConfirmData;
    /**
     * Stays null until the compute callback arrives, so submit must allow for it being missing.
     */
    private OrderComputeResp.DataBean priceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_settle);
        // Must run before requestData, because the confirm request sends cart_ids.
        handleIntentData();
        initTitleBar("订单结算");
        initView();
        requestData();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) return;
        cart_ids = intent.getStringExtra("cart_ids");
        fromExchange = intent.getBooleanExtra("from_exchange", false);
    }

    private void initView() {
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_address_detail = findViewById(R.id.tv_address_detail);
        goods_layout = findViewById(R.id.goods_layout);
        goods_expand_button = findViewById(R.id.goods_expand_button);
        tv_goods_amount = findViewById(R.id.tv_goods_amount);
        tv_fare = findViewById(R.id.tv_fare);
        tv_total_price = findViewById(R.id.tv_total_price);
        add_address_button = findViewById(R.id.add_address_button);
        remark_edit = findViewById(R.id.remark_edit);

        goods_expand_button.setOnClickListener(this);
        findViewById(R.id.address_button).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
    }

    /**
     * Holds the same object as orderConfirmData, set by initData only when it is non-null. The
     * expand click reads its cartInfo.
     */
    private OrderConfirmResp.DataBean data;

    private void requestData() {
        JsonObject body = new JsonObject();
        body.addProperty("cartId", cart_ids);

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.orderConfirm(body, new HttpCallback<OrderConfirmResp>() {
            @Override
            public void onSuccess(OrderConfirmResp rep) {
                orderConfirmData = rep.data;
                initData(rep.data);
                // The exchange flag here comes from the response's is_exchange_order, not from the
                // intent extra.
                orderCompute(rep.data.orderKey, rep.data.getDefaultAddressId(), rep.data.is_exchange_order == 1);
            }

            @Override
            public void onFinish() {
                // Only the confirm step shows a loading dialog. The compute request that follows
                // runs without one.
                dialog.dismiss();
            }
        });
    }

    private void orderCompute(String orderKey, String defaultAddressId, final boolean isExchangeOrder) {
        JsonObject body = new JsonObject();
        body.addProperty("orderKey", orderKey);
        body.addProperty("addressId", defaultAddressId);

        ShopApi.orderCompute(body, new HttpCallback<OrderComputeResp>() {
            @Override
            public void onSuccess(OrderComputeResp rep) {
                priceData = rep.data;
                // Exchange orders show the goods amount with a 优币 suffix, and other orders show it
                // with a ￥ prefix. The fare always uses ￥.
                if (isExchangeOrder) {
                    tv_goods_amount.setText(rep.data.result.total_price + "优币");
                } else {
                    tv_goods_amount.setText("￥" + rep.data.result.total_price);
                }
                tv_fare.setText("￥" + rep.data.result.pay_postage);
                SpannableString ss = new SpannableString("¥ " + rep.data.result.pay_price);
                // Shrinks the first two characters, the symbol and the space, to 70%. For example,
                // "¥ 88.00" keeps "88.00" at full size.
                ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_total_price.setText(ss);
            }
        });
    }

    private void initData(OrderConfirmResp.DataBean data) {
        if (data == null) return;
        this.data = data;

        // With no address the add button is shown. Otherwise the province, city, district and
        // detail are joined with no separator.
        if (null != data.addressInfo) {
            add_address_button.setVisibility(View.GONE);
            tv_user_name.setText(data.addressInfo.real_name);
            tv_user_phone.setText(data.addressInfo.phone);
            tv_address_detail.setText(data.addressInfo.province
                    + data.addressInfo.city
                    + data.addressInfo.district
                    + data.addressInfo.detail);
        } else {
            add_address_button.setVisibility(View.VISIBLE);
        }

        // Only the first three goods are drawn. The expand button appears only when there are more
        // than three, so its click can rely on data being set.
        goods_expand_button.setVisibility(
                null != data.cartInfo && data.cartInfo.size() > 3 ? View.VISIBLE : View.GONE
        );

        if (null != data.cartInfo) {
            handleGoods(data.cartInfo, 3);
        }
    }

    private void handleGoods(List<OrderConfirmResp.CartInfo> list, int max) {
        // Clearing first lets the expand click redraw the full list instead of appending to the
        // first three items.
        goods_layout.removeAllViews();

        // For example, 5 items with max 3 draws 3. Passing Integer.MAX_VALUE draws them all.
        int len = Math.min(list.size(), max);
        for (int i = 0; i < len; i++) {
            OrderConfirmResp.CartInfo info = list.get(i);

            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.item_order_goods_layout, goods_layout, false);

            ImageView iv_goods_image = view.findViewById(R.id.iv_goods_image);
            TextView tv_goods_title = view.findViewById(R.id.tv_goods_title);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_goods_num = view.findViewById(R.id.tv_goods_num);

            Glide.with(iv_goods_image).load(info.productInfo.attrInfo.image).into(iv_goods_image);
            tv_goods_title.setText(info.productInfo.store_name);

            if (info.productInfo.is_exchange_product == 1) {
                String price = info.productInfo.attrInfo.price;
                SpannableString ss = new SpannableString(price + " 优币");
                // The shrink covers the " 优币" suffix. For example, price "120" gives "120 优币",
                // with the span running from 3 to 6.
                ss.setSpan(new RelativeSizeSpan(0.7f), price.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(ss);
            } else {
                SpannableString ss = new SpannableString("¥ " + info.productInfo.attrInfo.price);
                // Only the "¥" symbol, index 0 to 1, is shrunk. The space after it keeps normal
                // size.
                ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(ss);
            }

            tv_goods_num.setText("x" + info.cart_num);
            goods_layout.addView(view);
        }
    }

    private void orderSubmit() {
        // Nothing to submit until the order has been confirmed.
        if (orderConfirmData == null) return;
        // Uses the default address from the confirm response. If it is empty, a toast is shown and
        // no request is made.
        String addressId = orderConfirmData.getDefaultAddressId();
        if (TextUtils.isEmpty(addressId)) {
            ToastDialog.toast("请选择收货地址");
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("orderKey", orderConfirmData.orderKey);
        body.addProperty("addressId", addressId);
        // store_id is always 0. payType "you" is added only when the screen was opened as an
        // exchange.
        body.addProperty("store_id", 0);
        body.addProperty("mark", remark_edit.getText().toString());
        if (fromExchange) {
            body.addProperty("payType", "you");
        }

        AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.orderCreate(body, new HttpCallback<OrderCreateResp>() {
            @Override
            public void onSuccess(OrderCreateResp rep) {
                if (fromExchange) {
                    ToastDialog.toast("商品换购成功，我们将尽快发货");
                    OrderDetailActivity.launch(self(), rep.data.result.orderId);
                } else {
                    ToastDialog.toast("订单生成成功，请尽快付款哦");
                    // Only exchange orders skip payment. Normal orders carry the computed total,
                    // if it has come, into the payment screen.
                    OrderPayActivity.launch(self(), rep.data.result.orderId, priceData != null ? priceData.result.total_price : "");
                }
                // Closes checkout after the next screen is launched, so going back from payment or
                // detail skips it.
                onBackPressed();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned address is only checked for null. requestData then fetches a fresh
        // confirmation, whose default address drives both the display and submit.
        if (requestCode == 3001 && resultCode == RESULT_OK && null != data) {
            AddressListResp.DataBean addressData = (AddressListResp.DataBean) data
                    .getSerializableExtra("address_data");
            if (null == addressData) return;
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_expand_button: {
                goods_expand_button.setVisibility(View.GONE);
                // The button hides itself and all items are redrawn with no limit.
                handleGoods(data.cartInfo, Integer.MAX_VALUE);
                break;
            }
            case R.id.address_button: {
                AddressListActivity.launch(self(), true);
                break;
            }
            case R.id.submit_button: {
                orderSubmit();
                break;
            }
        }
    }
}
