/*
 * Pays for one order: shows the order id and price, lets the user pick WeChat, Alipay or offline
 * payment (WeChat by default), and posts the order id and pay type to orderPay. The server's
 * status picks the path. "WECHAT_PAY" builds a PayReq for the WeChat SDK, and its outcome arrives
 * later as an EventBus event in onMessageEvent. "ALIPAY" runs PayTask on a worker thread and posts
 * the outcome back through mHandler. Any other status counts as done at once. The success paths
 * set confirmExit, open OrderDetailActivity, set RESULT_OK and call onBackPressed, which finishes
 * only once confirmExit is true and otherwise asks the user to confirm leaving.
 */
package com.mall.yougou.trade.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.OrderPayResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.dialog.MessageDialog;
import com.mall.yougou.trade.utils.EventBusData;
import com.mall.yougou.trade.utils.WechatUtil;
import com.mall.yougou.trade.vo.PayResult;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts for a result with request code 6001 and passes the order id and the display price as
     * strings.
     */
    public static void launch(Activity activity, String orderId, String orderPrice) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_price", orderPrice);
        activity.startActivityForResult(intent, 6001);
    }

    /**
     * Internal pay method codes; getPayType turns them into the API's "paytype" strings.
     */
    private final int PAY_WECHAT_TYPE = 1;
    private final int PAY_ZHIFUBAO_TYPE = 2;
    private final int PAY_OFFLINE_TYPE = 3;

    private TextView submit_button;
    private LinearLayout pay_layout;
    private TextView tv_order_no;
    private TextView tv_order_price;
    private String orderId;
    private String orderPrice;
    private int payType = PAY_WECHAT_TYPE;
    /**
     * Created while the activity is built on the main thread, so it posts to the main looper; the
     * Alipay worker thread uses it to run UI work.
     */
    private Handler mHandler = new Handler();

    /**
     * Gate for onBackPressed: false shows the leave confirmation, and true lets the activity
     * finish.
     */
    boolean confirmExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_pay);
        handleIntentData();
        initTitleBar("订单支付");
        initView();
        initData();
        // Registered last, after the views exist; onDestroy unregisters, so WeChat results are
        // received only while this screen is alive.
        EventBus.getDefault().register(this);
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        orderId = intent.getStringExtra("order_id");
        orderPrice = intent.getStringExtra("order_price");
    }

    private void initView() {
        tv_order_price = findViewById(R.id.tv_order_price);
        tv_order_no = findViewById(R.id.tv_order_no);
        submit_button = findViewById(R.id.submit_button);
        pay_layout = findViewById(R.id.pay_layout);
        submit_button.setOnClickListener(this);
        findViewById(R.id.copy_button).setOnClickListener(this);
        findViewById(R.id.wechat_pay_button).setOnClickListener(this);
        findViewById(R.id.zhifubao_pay_button).setOnClickListener(this);
        // The listeners must be set before the WeChat button's performClick below, which runs
        // onClick to set payType, the check mark and the button label.
        findViewById(R.id.offline_pay_button).setOnClickListener(this);
        //默认微信
        findViewById(R.id.wechat_pay_button).performClick();
    }

    private void initData() {
        tv_order_no.setText(orderId);
        tv_order_price.setText("￥" + orderPrice);
    }

    private void updatePayType(View view) {
        // Each pay_layout child is a LinearLayout whose third child (index 2) is the check mark;
        // only the item that is the clicked view is checked, so the pay buttons must be direct
        // children of pay_layout.
        for (int i = 0; i < pay_layout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) pay_layout.getChildAt(i);
            View check_view = itemLayout.getChildAt(2);
            check_view.setSelected(itemLayout == view);
        }
    }

    private void submit() {
        // A local dialog is enough here because only this request's onFinish dismisses it.
        AlertDialog dialog = LoadingBarTools.newLoading(self());
        JsonObject json = new JsonObject();
        json.addProperty("uni", orderId);
        json.addProperty("paytype", getPayType());
        ShopApi.orderPay(json, new HttpCallback<OrderPayResp>() {
            @Override
            public void onSuccess(OrderPayResp result) {
                if (result.data.status.equals("WECHAT_PAY")) {
                    PayReq req = new PayReq();
                    req.appId = result.data.result.jsConfig.appid;
                    req.partnerId = result.data.result.jsConfig.partnerid;
                    req.prepayId = result.data.result.jsConfig.prepayid;
                    req.nonceStr = result.data.result.jsConfig.noncestr;
                    req.timeStamp = result.data.result.jsConfig.timestamp;
                    req.packageValue = result.data.result.jsConfig._package;
                    req.sign = result.data.result.jsConfig.sign;
                    // The WeChat payment outcome is not returned here; it arrives as an
                    // EventBusData event handled by onMessageEvent.
                    req.extData = "app data";
                    WechatUtil.payWithWechat(getApplicationContext(), req);
                } else if (result.data.status.equals("ALIPAY")) {
                    toAliPay(result.data.result.content);
                } else {
                    // Any status other than the two above, such as the result of an offline order,
                    // is treated as a completed order.
                    ToastDialog.toast("您已成功支付订单，我们将尽快为您发货");
                    confirmExit = true;
                    OrderDetailActivity.launch(self(), orderId);
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * payV2 blocks, so it runs on a new thread, and every outcome is posted back to the main
     * thread through mHandler before it touches toasts or the activity.
     */
    private void toAliPay(final String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderPayActivity.this);
                Map<String, String> result = alipay.payV2(info, true);
                // A null result ends the thread without showing anything.
                if (result == null) {
                    return;
                }
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    mHandler.post(() -> aliSuccess("您已成功支付订单，我们将尽快为您发货"));
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    mHandler.post(() -> aliSuccess("支付结果确认中"));
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    mHandler.post(() -> ToastDialog.toast("用户取消了支付"));
                } else {
                    mHandler.post(() -> ToastDialog.toast("支付失败"));
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Returns an empty string for an unknown type; payType is only ever set to the three constants
     * here.
     */
    private String getPayType() {
        switch (payType) {
            case PAY_WECHAT_TYPE:
                return "weixin";
            case PAY_ZHIFUBAO_TYPE:
                return "alipay";
            case PAY_OFFLINE_TYPE:
                return "offline";
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy_button: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the order id to the clipboard as plain text.
                ClipData clip = ClipData.newPlainText("Label", orderId);
                clipboard.setPrimaryClip(clip);
                ToastDialog.toast("复制成功");
                break;
            }
            case R.id.submit_button: {
                submit();
                break;
            }
            case R.id.wechat_pay_button: {
                // Each method button sets payType, moves the check mark and relabels the submit
                // button; the offline label has no price.
                payType = PAY_WECHAT_TYPE;
                updatePayType(view);
                submit_button.setText("微信支付￥" + orderPrice);
                break;
            }
            case R.id.zhifubao_pay_button: {
                payType = PAY_ZHIFUBAO_TYPE;
                updatePayType(view);
                submit_button.setText("支付宝支付￥" + orderPrice);
                break;
            }
            case R.id.offline_pay_button: {
                payType = PAY_OFFLINE_TYPE;
                updatePayType(view);
                submit_button.setText("提交订单后待客服确认");
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press shows a warning dialog. "确认离开" sets confirmExit and calls
        // onBackPressed again, which now reaches super, while "继续支付" does nothing more here.
        if (!confirmExit) {
            MessageDialog dialog = new MessageDialog(self());
            dialog.setMessage("下单后24小时内未支付成功，\n订单将被取消，请尽快完成支付");
            dialog.setCancelListener("确认离开", v -> {
                confirmExit = true;
                onBackPressed();
            });
            dialog.setConfirmListener("继续支付", v -> {
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared Alipay success steps: confirmExit must be set before onBackPressed, or the leave
     * confirmation would appear instead of the screen closing.
     */
    private void aliSuccess(String message) {
        ToastDialog.toast(message);
        confirmExit = true;
        OrderDetailActivity.launch(self(), orderId);
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusData eventBusData) {
        // Only CODE_WECHAT_PAY_RESULT events are handled, as a payment result. On failure the
        // event's message is shown, or "支付失败" when it is empty.
        if (eventBusData.code == EventBusData.CODE_WECHAT_PAY_RESULT) {
            if (eventBusData.result) {
                ToastDialog.toast("您已成功支付订单，我们将尽快为您发货");
                confirmExit = true;
                OrderDetailActivity.launch(self(), orderId);
                setResult(RESULT_OK);
                onBackPressed();
            } else {
                ToastDialog.toast(TextUtils.isEmpty(eventBusData.message) ? "支付失败" : eventBusData.message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
