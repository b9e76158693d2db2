/*
 * Shows one order's details, fetched by its id, and lets the user pay, cancel, confirm receipt,
 * ask for after-sale service, rate goods, copy the id or open a customer-service chat. The id
 * arrives through the launch intent. onCreate binds the views and requests the detail, and a
 * successful response goes to initData, which stores it in orderData and then drives
 * handleOrderStatus and handleGoods. handleOrderStatus hides every action and then shows only
 * those that the order's exchange flag, status, paid, refund and delivery fields allow, starting a
 * one-second countdown for unpaid orders. Actions that change the order fetch the detail again, so
 * the screen is rebuilt from the server's answer, and onDestroy stops the countdown.
 */
package com.mall.yougou.trade.ui.order;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.permission.PermissionXUtil;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.OrderDetailResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.utils.Utils;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;
import com.moor.imkf.model.entity.CardInfo;

import java.util.List;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 入口
     */
    public static void launch(Activity activity, String order_id) {
        // The extra key "order_id" must match the one handleIntentData reads, or the screen
        // requests a null id.
        final Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order_id", order_id);
        activity.startActivity(intent);
    }

    // 订单编号
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_detail);
        // 初始化标题栏
        initTitleBar("订单详情");

        // The order matters: the id must be read before requestData sends it, and the views must
        // be bound before the response callback writes into them.
        handleIntentData();
        initView();
        requestData();
    }

    private void handleIntentData() {
        final Intent intent = getIntent();
        // Without an intent, order_id stays null and is passed as is to the detail request.
        if (intent == null) return;
        order_id = intent.getStringExtra("order_id");
    }

    /**
     * These view references are bound once in initView and rewritten on every detail response.
     */
    TextView tv_order_status;

    TextView tv_pay_count_down;
    TextView tv_real_name;
    TextView tv_phone;
    TextView tv_address;
    TextView tv_goods_total_num;
    View pay_tip_layout;
    View goods_expand_button;
    LinearLayout goods_layout;
    TextView tv_order_no;
    TextView tv_order_time;
    TextView tv_order_pay_way;
    TextView tv_order_pay_time;
    TextView tv_order_remark;
    TextView tv_goods_amount;
    TextView tv_fare;
    TextView tv_order_amount;
    View apply_sale_button;
    View confirm_receive_button;
    View pay_time_view;
    View pay_way_view;
    View pay_button;
    View
            cancel_order_button;

    private void initView() {
        this.tv_order_status = findViewById(R.id.tv_order_status);

        this.tv_pay_count_down = findViewById(R.id.tv_pay_count_down);
        this.tv_real_name = findViewById(R.id.tv_real_name);
        this.tv_phone = findViewById(R.id.tv_phone);
        this.tv_address = findViewById(R.id.tv_address);
        this.tv_goods_total_num = findViewById(R.id.tv_goods_total_num);
        this.pay_tip_layout = findViewById(R.id.pay_tip_layout);
        this.goods_expand_button = findViewById(R.id.goods_expand_button);
        this.goods_layout = findViewById(R.id.goods_layout);
        this.tv_order_no = findViewById(R.id.tv_order_no);
        this.tv_order_time = findViewById(R.id.tv_order_time);
        this.tv_order_pay_way = findViewById(R.id.tv_order_pay_way);
        this.tv_order_pay_time = findViewById(R.id.tv_order_pay_time);
        this.tv_order_remark = findViewById(R.id.tv_order_remark);
        this.tv_goods_amount = findViewById(R.id.tv_goods_amount);
        this.tv_fare = findViewById(R.id.tv_fare);
        this.tv_order_amount = findViewById(R.id.tv_order_amount);
        this.apply_sale_button = findViewById(R.id.apply_sale_button);
        this.confirm_receive_button = findViewById(R.id.confirm_receive_button);
        this.pay_button = findViewById(R.id.pay_button);
        this.cancel_order_button = findViewById(R.id.cancel_order_button);
        this.pay_way_view = findViewById(R.id.pay_way_view);
        this.pay_time_view = findViewById(R.id.pay_time_view);

        // Every button is routed to this activity's onClick, which switches on the view id.
        this.apply_sale_button.setOnClickListener(this);
        this.confirm_receive_button.setOnClickListener(this);
        this.pay_button.setOnClickListener(this);
        this.cancel_order_button.setOnClickListener(this);
        this.goods_expand_button.setOnClickListener(this);
        findViewById(R.id.copy_button).setOnClickListener(this);
        findViewById(R.id.service_button).setOnClickListener(this);
    }

    private void requestData() {
        // The loading dialog is closed in onFinish rather than in onSuccess.
        final AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.getOrderDetail(order_id, new HttpCallback<OrderDetailResp>() {
            @Override
            public void onSuccess(OrderDetailResp resp) {
                // resp.data may be null, and initData then returns without touching any view.
                initData(resp.data);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private OrderDetailResp.DataBean orderData;

    private void initData(OrderDetailResp.DataBean data) {
        if (data == null) return;
        // This is stored before the helpers below run, because handleOrderStatus, handleGoods and
        // the click handlers read orderData instead of taking a parameter.
        this.orderData = data;
        // 收货人信息
        this.tv_real_name.setText(data.real_name);
        this.tv_phone.setText(data.user_phone);
        this.tv_address.setText(data.user_address);
        this.tv_goods_total_num.setText("共" + data.total_num + "件");

        // 订单信息
        this.tv_order_no.setText(data.order_id);
        // 下单时间
        this.tv_order_time.setText(data._add_time);
        // 支付时间
        this.tv_order_pay_time.setText(data._pay_time);
        //支付方式
        this.tv_order_pay_way.setText(data._pay_type);
        // 商品金额
        this.tv_goods_amount.setText("￥" + data.total_price);
        // 运费
        this.tv_fare.setText("+￥" + data.total_postage );

        this.tv_order_remark.setText(TextUtils.isEmpty(data.mark) ? "暂无备注信息" : data.mark);

        // 兑换订单隐藏支付信息
        if (data.isExchangeOrder()) {
            // Non-exchange orders get these rows made visible again here. handleOrderStatus may
            // hide them for unpaid orders, so it has to run after this block.
            this.pay_time_view.setVisibility(View.GONE);
            this.pay_way_view.setVisibility(View.GONE);
        } else {
            this.pay_time_view.setVisibility(View.VISIBLE);
            this.pay_way_view.setVisibility(View.VISIBLE);
        }

        // 订单金额
        SpannableString spannableString = new SpannableString("¥ " + data.pay_price);
        // The span from 0 to 2 covers "¥ ", the sign and the space, and draws it at 70% size. For
        // example, "¥ 99.00" shows "¥ " small and "99.00" at full size.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.tv_order_amount.setText(spannableString);

        // 处理订单状态
        handleOrderStatus();
        // 处理商品列表
        handleGoods(data.cartInfo, 3);
        // 是否显示商品列表展开按钮
        goods_expand_button.setVisibility(data.cartInfo != null && data.cartInfo.size() > 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理订单状态
     */
    private void handleOrderStatus() {
        // mHandler is null once the screen is destroyed, when a late answer has nothing to show.
        if (orderData == null || mHandler == null) return;
        // Any pending tick is removed before one may be posted again. Otherwise a refetch would
        // leave two timers running, each decrementing remainSec, and the clock would run twice as
        // fast.
        mHandler.removeCallbacks(countDownRunnable);
        tv_order_status.setText(orderData._status._title);
        // All actions are hidden first, so each branch below only turns on what applies. Each
        // branch returns at the first match.
        pay_tip_layout.setVisibility(View.GONE);
        cancel_order_button.setVisibility(View.GONE);
        apply_sale_button.setVisibility(View.GONE);
        confirm_receive_button.setVisibility(View.GONE);
        pay_button.setVisibility(View.GONE);

        //处理兑换订单
        if (orderData.isExchangeOrder()) {
            // Exchange orders skip the payment and after-sale handling, and only status 1 shows
            // confirm receipt.
            if (orderData.status == 1) { //待收货
                confirm_receive_button.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Status 4 skips every check, so all actions stay hidden and only the server's title is
        // shown.
        if (orderData.status != 4) {

            //线下支付
            if (orderData.isOfflinePay() && orderData.paid == 0) {
                this.pay_way_view.setVisibility(View.GONE);
                this.pay_time_view.setVisibility(View.GONE);
                cancel_order_button.setVisibility(View.VISIBLE);
                pay_tip_layout.setVisibility(View.VISIBLE);
                // The deadline is the add time plus 24 hours, in seconds. For example, an order
                // placed at 10:00:00 and viewed at 10:30:00 gives 86400 - 1800 = 84600 seconds,
                // shown as 23:30:00. Offline-pay orders get the cancel button but no pay button.
                remainSec = (int) (Utils.parseSecondByYMDHMS(orderData._add_time) + 24 * 60 * 60 - System.currentTimeMillis() / 1000);
                mHandler.post(countDownRunnable);
                return;
            }

            if (orderData.paid == 0) { //待付款
                pay_tip_layout.setVisibility(View.VISIBLE);
                pay_button.setVisibility(View.VISIBLE);
                this.pay_way_view.setVisibility(View.GONE);
                this.pay_time_view.setVisibility(View.GONE);
                cancel_order_button.setVisibility(View.VISIBLE);
                // This uses the same 24-hour deadline as the offline case, but the pay button is
                // shown as well.
                remainSec = (int) (Utils.parseSecondByYMDHMS(orderData._add_time) + 24 * 60 * 60 - System.currentTimeMillis() / 1000);
                mHandler.post(countDownRunnable);
                return;

            }

            // The refund checks come before the delivery and status checks. A paid order under
            // refund therefore shows only the after-sale text and no buttons.
            if (orderData.refund_status == 1) { //退款中
                tv_order_status.setText("售后中");
                return;
            }

            if (orderData.refund_status == 2) { //已退款
                tv_order_status.setText("售后完成");
                return;
            }

            // A paid order that has not shipped offers only the after-sale button.
            if (orderData.paid == 1 && orderData.delivery_status == 0) { //已支付，未发货
                apply_sale_button.setVisibility(View.VISIBLE);
                return;
            }

            if (orderData.status == 1) { //待收货
                apply_sale_button.setVisibility(View.VISIBLE);
                confirm_receive_button.setVisibility(View.VISIBLE);
                return;
            }
            // The after-sale window is 30 * 24 * 60 * 60 = 2,592,000 seconds after complete_time.
            // An order completed at second T keeps the button until the current time passes T +
            // 2,592,000.
            if (orderData.status == 2 || orderData.status == 3) {
                // 完成时间加30天
                long completeTime = Utils.parseSecondByYMDHMS(orderData.complete_time) + 30 * 24 * 60 * 60;
                // 当前时间
                final long currentTime = System.currentTimeMillis() / 1000;
                // 完成时间大于等于当前时间则显示申请售后入口
                apply_sale_button.setVisibility(completeTime >= currentTime ? View.VISIBLE : View.GONE);
                return;
            }
        }

    }

    private void handleGoods(List<OrderDetailResp.CartInfo> list, int limit) {
        // A null list leaves any rows already added in place, while an empty list clears them.
        if (list == null) return;
        goods_layout.removeAllViews();
        // The limit is 3 on the first render and Integer.MAX_VALUE after expanding. With 5 items,
        // the first call builds 3 rows. Expanding rebuilds all 5, since removeAllViews has cleared
        // the old rows first.
        int len = Math.min(list.size(), limit);
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (int i = 0; i < len; i++) {
            OrderDetailResp.CartInfo item = list.get(i);
            // The row is inflated without attaching to the layout; it is added explicitly at the
            // end, once filled.
            View view = inflater.inflate(R.layout.item_order_detail_goods_layout, goods_layout, false);
            ImageView iv_goods_image = view.findViewById(R.id.iv_goods_image);
            TextView tv_goods_title = view.findViewById(R.id.tv_goods_title);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_goods_num = view.findViewById(R.id.tv_goods_num);
            TextView ping_jia_button = view.findViewById(R.id.ping_jia_button);

            Glide.with(iv_goods_image).load(item.productInfo.attrInfo.image).into(iv_goods_image);
            tv_goods_title.setText(item.productInfo.store_name);
            tv_goods_num.setText("x" + item.cart_num);

            //处理兑换积分
            if (orderData != null && orderData.isExchangeOrder()) {
                String price = item.productInfo.attrInfo.price;
                SpannableString spannableString = new SpannableString(price + " 优币");
                // For exchange orders the span shrinks the " 优币" suffix that follows the price.
                // For example, price "120" gives "120 优币", and the span covers 3 to 7.
                spannableString.setSpan(new RelativeSizeSpan(0.7f), price.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(spannableString);
            } else {
                SpannableString spannableString = new SpannableString("¥ " + item.productInfo.attrInfo.price);
                // Only the "¥" sign, from 0 to 1, is shrunk here, whereas the order total shrinks
                // "¥ ".
                spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.setText(spannableString);
            }

            // 状态为2或3时可进行商品评价
            if (orderData.status == 2 || orderData.status == 3) {
                ping_jia_button.setVisibility(View.VISIBLE);
                // 是否已评价过商品，1为已经评论
                if (item.is_reply == 1) {
                    // An item already reviewed keeps its button visible but disabled and labelled
                    // as reviewed.
                    ping_jia_button.setEnabled(false);
                    ping_jia_button.setText("已评价");
                } else {
                    ping_jia_button.setEnabled(true);
                    ping_jia_button.setText("评价");
                }
            } else {
                ping_jia_button.setVisibility(View.GONE);
            }
            // The listener is set even when the button is hidden. A click opens the evaluation
            // screen for item.unique.
            ping_jia_button.setOnClickListener(view1 -> OrderEvaluateActivity.launch(self(),item.unique));

            goods_layout.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK reloads the detail. handleOrderStatus also clears the
        // countdown when the reload arrives.
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            // 重新获取订单数据
            mHandler.removeCallbacks(countDownRunnable);
            requestData();
        }else if (requestCode == 7001 && resultCode == Activity.RESULT_OK){
            requestData();
        }
    }

    private void orderTake() {
        if (orderData == null) return;
        final AlertDialog dialog = LoadingBarTools.newLoading(self());
        // On success the detail is fetched again with its own loading dialog, so the status and
        // buttons follow the confirmed receipt.
        ShopApi.orderTake(orderData.order_id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                dialog.dismiss();
                ToastDialog.toast("您已确认收货");
                // 重新获取数据
                requestData();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void orderCancel() {
        if (orderData == null) return;
        final AlertDialog dialog = LoadingBarTools.newLoading(self());
        // After cancelling, the refetch rebuilds the status, buttons and countdown from what the
        // server now reports.
        ShopApi.orderCancel(orderData.order_id, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastDialog.toast("您已取消订单");
                // 重新获取数据
                requestData();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                if (orderData == null) return;
                // This passes total_price, the figure shown as the goods amount, not pay_price,
                // which is shown as the order amount.
                OrderPayActivity.launch(self(), orderData.order_id, orderData.total_price);
                break;
            case R.id.cancel_order_button:
                orderCancel();
                break;
            case R.id.confirm_receive_button:
                orderTake();
                break;
            case R.id.apply_sale_button:
                if (orderData == null) return;
                OrderApplyAfterSaleActivity.launch(self(), orderData.order_id, orderData.total_price);
                break;
            case R.id.goods_expand_button:
                // The expand button is hidden because the list has no way to collapse again.
                goods_expand_button.setVisibility(View.GONE);
                handleGoods(orderData.cartInfo, Integer.MAX_VALUE);
                break;
            case R.id.copy_button:
                // 复制订单ID
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies the id from the launch intent, which is available even before the
                // detail response arrives.
                final ClipData clip = ClipData.newPlainText("Label", this.order_id);
                clipboard.setPrimaryClip(clip);
                ToastDialog.toast("复制成功");
                break;
            case R.id.service_button:
                if (orderData == null) return;
                // The card fields are set only when the order has at least one item. Otherwise
                // they keep their previous values, which start as empty strings.
                if(orderData.cartInfo!=null && orderData.cartInfo.size()>0) {
                    goodImage = orderData.cartInfo.get(0).productInfo.attrInfo.image;
                    name = "订单ID：" + orderData.order_id;
                    price = "¥"+orderData.total_price;
                }
                // The chat starts only inside this callback, once both permissions are granted.
                PermissionXUtil.checkPermission(this, () -> {
                    KfStartHelper helper = new KfStartHelper(this);
                    // 1.关闭sdk内部日志打印
                    helper.closeLog();
                    // 2.设置卡片式样消息
                    helper.setCard(new CardInfo(goodImage,"订单咨询",name,price,""));
                    // 3.初始化sdk，进入常规im界面
                    UserInfoBean userInfoBean = DataSaver.getInstance(this).getUserInfo();

                    // With no saved user, the chat opens as an anonymous user with an empty id.
                    helper.initSdkChat("YOUR_IMKF_ACCESS_ID",userInfoBean==null?"匿名用户":userInfoBean.real_name,userInfoBean==null?"":userInfoBean.uid);
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);

                break;
            default:
                break;
        }
    }

    String goodImage = "";
    String name = "";
    String price = "";

    /**
     * A Handler made with no arguments uses the constructing thread's looper, which for an
     * activity is the main thread, so the ticks can update views directly.
     */
    private Handler mHandler = new Handler();
    private int remainSec = 0;
    private StringBuilder sb = new StringBuilder();
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // At zero the order is marked cancelled only on screen and in the cached orderData.
            // The cancel button and the server state are not changed here.
            if (remainSec <= 0) {
                orderData._status._title = "已取消";
                orderData._status._type = -1;
                tv_order_status.setText("已取消");
                pay_tip_layout.setVisibility(View.GONE);
                return;
            }
            // For example, 3725 seconds gives h = 1, rest = 125, m = 2 and s = 5, shown as
            // "01:02:05". Hours above 99 print all their digits.
            int h = remainSec / 3600;
            int rest = remainSec % 3600;
            int m = rest / 60;
            int s = rest % 60;
            sb.setLength(0);
            if (h < 10) sb.append("0");
            sb.append(h).append(":");
            if (m < 10) sb.append("0");
            sb.append(m).append(":");
            if (s < 10) sb.append("0");
            sb.append(s);
            tv_pay_count_down.setText(sb.toString());
            // The tick displays first, then decrements and reschedules itself one second later.
            // handleOrderStatus, onActivityResult and onDestroy remove it.
            remainSec--;
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler is what the guard in handleOrderStatus relies on to ignore responses
        // that arrive after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacks(countDownRunnable);
            mHandler = null;
        }
    }
}
