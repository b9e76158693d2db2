/*
 * Drives the shop app's cart, exchange and payment screens under Robolectric, sending real ShopApi
 * requests to the test server. The helpers wrap each asynchronous ShopApi request in call, which
 * blocks until the callback delivers a response. They also build the cart state a test starts
 * from: sign in, empty the cart, add rows. Tests then build activities or dialogs and click their
 * views. They let the main looper run through waitFor or settle, then check views, toasts, the
 * next started intent and server data. checkout and payScreenForNewOrder chain these steps, so the
 * pay tests start from a fresh order for two units of product 3.
 */
package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.model.AddCartResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.OrderDetailResp;
import com.mall.yougou.trade.model.ShopCartListResp;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.dialog.ShopCartDialog;
import com.mall.yougou.trade.ui.frag.Tab4Fragment;
import com.mall.yougou.trade.ui.good.ShopCartActivity;
import com.mall.yougou.trade.ui.order.OrderDetailActivity;
import com.mall.yougou.trade.ui.order.OrderPayActivity;
import com.mall.yougou.trade.ui.order.OrderSettleActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.mall.yougou.trade.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class CartPayTest extends ShopTestBase {

    /** Like waitUntil, but lets simulated time pass too, for frames, animations and delays. */
    private void waitFor(BooleanSupplier condition) {
        // Each poll first advances the main looper by 50 ms of simulated time, so posted runnables
        // and animations make progress between checks of the condition.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * The cast is unchecked because the response travels through an Object array; the request's
     * callback type fixes what actually arrives.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseResp> T call(Consumer<HttpCallback<T>> request) {
        // A one-element array lets the anonymous callback hand its result out; null means no
        // answer has come yet.
        Object[] out = {null};
        // Only onSuccess is overridden, so a failed request never fills out[0] and the wait below
        // does not end through this path.
        request.accept(new HttpCallback<T>() {
            @Override
            public void onSuccess(T resp) {
                out[0] = resp;
            }
        });
        waitUntil(() -> out[0] != null);
        return (T) out[0];
    }

    /**
     * Builds the addCart form; new is "1" for a direct purchase and "0" for a normal cart add. For
     * example, addCart("3", 2, false) sends productId=3, cartNum=2, new=0. The returned cart id is
     * what checkout later passes as cart_ids.
     */
    private String addCart(String productId, int num, boolean direct) {
        Map<String, String> args = new HashMap<>();
        args.put("productId", productId);
        args.put("cartNum", String.valueOf(num));
        args.put("new", direct ? "1" : "0");
        return this.<AddCartResp>call(cb -> ShopApi.addCart(args, cb)).data.cartId;
    }

    /** Signs the seed user in and empties the cart the seed gives them. */
    private void loginWithEmptyCart() {
        loginSeedUser();
        // The ids come from both the valid and the invalid lists, so out-of-stock rows are deleted
        // too.
        ShopCartListResp.DataBean cart = this.<ShopCartListResp>call(ShopApi::getCartList).data;
        StringBuilder ids = new StringBuilder();
        for (List<ShopCartListResp.CartData> part : Arrays.asList(cart.valid, cart.invalid)) {
            // Each id is followed by a comma, so seed rows 901, 902 and 903 give "901,902,903,",
            // sent as one ids[] value.
            for (ShopCartListResp.CartData c : part) ids.append(c.id).append(',');
        }
        Map<String, String> params = new HashMap<>();
        params.put("ids[]", ids.toString());
        // An empty cart sends no delete request at all.
        if (ids.length() > 0) call(cb -> ShopApi.delCart(params, cb));
    }

    private List<ShopCartListResp.CartData> cartRows() {
        // Only the valid rows are returned; rows the server lists as invalid are left out.
        return this.<ShopCartListResp>call(ShopApi::getCartList).data.valid;
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call sees the next started activity,
        // or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String toastText() {
        // Gives null before any toast has been shown. Otherwise it reads the message from the
        // toast's custom view, under tv_toast_msg.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers wait for the list to show its rows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View chip(View dialogView, int row, String value) {
        // Each child of spec_layout is one spec row, and that row's child at index 1 holds its
        // chips. The tests use row 0 for sizes and row 1 for colours.
        ViewGroup flex = (ViewGroup) ((ViewGroup) ((ViewGroup) dialogView.findViewById(R.id.spec_layout)).getChildAt(row)).getChildAt(1);
        for (int i = 0; i < flex.getChildCount(); i++) {
            if (((TextView) flex.getChildAt(i)).getText().toString().equals(value)) return flex.getChildAt(i);
        }
        // Failing with the missing value names the chip the test expected.
        throw new AssertionError("no chip " + value);
    }

    /** Opens checkout for the cart ids and submits it; returns the screen, with the activity it started in started[0]. */
    private Activity checkout(String cartIds, boolean exchange, Intent[] started) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSettleActivity.class)
                .putExtra("cart_ids", cartIds).putExtra("from_exchange", exchange);
        Activity settle = Robolectric.buildActivity(OrderSettleActivity.class, intent).setup().get();
        // Submit is pressed only once the total shows text, so the screen has shown its loaded
        // totals before the order is sent.
        waitFor(() -> text(settle.getWindow().getDecorView(), R.id.tv_total_price).length() > 0);
        settle.findViewById(R.id.submit_button).performClick();
        settle();
        // started[0] stays null when submit starts nothing, as in the coin-short case.
        started[0] = nextStarted();
        return settle;
    }

    private OrderPayActivity payScreenForNewOrder() {
        Intent[] started = {null};
        // Callers must already be signed in; two units of product 3 give the 59.80 goods amount
        // the pay tests expect.
        checkout(addCart("3", 2, false), false, started);
        return Robolectric.buildActivity(OrderPayActivity.class, started[0]).setup().get();
    }

    private int orderPaid(String orderId) {
        // The tests treat paid as 0 for an unpaid order and 1 for a paid one.
        return this.<OrderDetailResp>call(cb -> ShopApi.getOrderDetail(orderId, cb)).data.paid;
    }

    @Test
    public void dialogAddsChosenSpecAndQuantityAndRefusesMoreThanStock() {
        loginWithEmptyCart();
        ShopCartActivity host = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        ShopCartDialog dialog = new ShopCartDialog();
        dialog.setGoodId("1");
        dialog.show(host.getSupportFragmentManager(), "cart_dialog");
        // The screen is ready once the dialog view exists and both spec rows (size and colour)
        // have been added.
        waitFor(() -> dialog.getView() != null && ((ViewGroup) dialog.getView().findViewById(R.id.spec_layout)).getChildCount() == 2);
        View view = dialog.getView();
        TextView submit = view.findViewById(R.id.submit_button);

        // M + 黑色 has no stock: the dialog refuses it.
        chip(view, 0, "M").performClick();
        chip(view, 1, "黑色").performClick();
        assertFalse(submit.isEnabled());
        assertEquals("暂无库存", submit.getText().toString());

        chip(view, 1, "白色").performClick();
        // The price shows only after a full choice of both spec rows, here M and white.
        assertEquals("¥ 65.00", text(view, R.id.tv_price));
        EditText num = view.findViewById(R.id.tv_num);
        // Eleven is above the stock of 10. The dialog toasts the limit, resets the field to 10 and
        // adds nothing, so the cart stays empty.
        num.setText("11");
        submit.performClick();
        settle();
        assertEquals("最多可买10", toastText());
        assertEquals("10", num.getText().toString());
        assertTrue(cartRows().isEmpty());

        num.setText("2");
        submit.performClick();
        // A successful add closes the dialog, which getDialog() reports as null.
        waitFor(() -> dialog.getDialog() == null);
        List<ShopCartListResp.CartData> rows = cartRows();
        assertEquals(1, rows.size());
        // The chosen values are joined by a comma in spec-row order to give the cart row's suk.
        assertEquals("M,白色", rows.get(0).productInfo.attrInfo.suk);
        assertEquals(2, rows.get(0).cart_num);

        // The server refuses 99 more 香辣牛肉干 beside the cart's 2: the loading bar closes, the dialog stays.
        addCart("3", 2, false);
        ShopCartDialog more = new ShopCartDialog();
        more.setGoodId("3");
        List<String> told = new ArrayList<>();
        // Records each outcome the dialog reports, so the test can check that exactly one failure
        // and no success arrived.
        more.setAddCartSuccessListener(new ShopCartDialog.AddCartListener() {
            @Override
            public void onSuccess(String cartId) {
                told.add("success");
            }

            @Override
            public void onFail() {
                told.add("fail");
            }
        });
        more.show(host.getSupportFragmentManager(), "cart_dialog");
        waitFor(() -> more.getView() != null && text(more.getView(), R.id.tv_price).length() > 0);
        ((EditText) more.getView().findViewById(R.id.tv_num)).setText("99");
        more.getView().findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("库存不足", toastText());
        // The latest alert dialog here is the loading bar the submit opened; it must be hidden
        // again after the refusal.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(more.getDialog().isShowing());
        assertEquals(Collections.singletonList("fail"), told);
    }

    @Test
    public void cartChecksIntoTotalChangesQuantityAndDeletesBySwipe() {
        // 全选 settles only rows that show a checkbox: the seed's out-of-stock 903 stays behind.
        loginSeedUser();
        ActivityController<ShopCartActivity> seedCart = Robolectric.buildActivity(ShopCartActivity.class).setup();
        RecyclerView seedList = seedCart.get().findViewById(R.id.recyclerView);
        // The seed cart shows three rows, one of them the out-of-stock 903.
        waitFor(() -> seedList.getAdapter().getItemCount() == 3);
        View seedRow = row(seedList, 1);
        seedCart.get().findViewById(R.id.all_checkbox).performClick();
        // A quick tap on a row before the redraw is dropped.
        seedRow.findViewById(R.id.check_box).performClick();
        // Waiting until no layout is pending lets the redraw after the dropped tap finish before
        // settling.
        waitFor(() -> !seedList.isLayoutRequested());
        seedCart.get().findViewById(R.id.settle_button).performClick();
        // Checked rows are joined in list order, so 全选 gives "901,902".
        assertEquals("901,902", nextStarted().getStringExtra("cart_ids"));
        // Unchecking the row at position 1 (902) leaves only 901.
        row(seedList, 1).findViewById(R.id.check_box).performClick();
        seedCart.get().findViewById(R.id.settle_button).performClick();
        assertEquals("901", nextStarted().getStringExtra("cart_ids"));
        // The first screen is taken through its lifecycle to destroyed before the second scenario
        // builds a new one.
        seedCart.pause().stop().destroy();

        loginWithEmptyCart();
        addCart("4", 1, false);
        addCart("3", 2, false);
        Activity activity = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        View first = row(list, 0);
        // Product 3 was added last but is listed first, at position 0.
        assertEquals("香辣牛肉干", text(first, R.id.tv_title));

        first.findViewById(R.id.check_box).performClick();
        // Checking the row totals its two units: 2 × 29.90 = 59.80. After plus it reads 3 × 29.90
        // = 89.70, and the server's cart_num agrees.
        assertEquals("合计 : ￥59.80", text(activity.getWindow().getDecorView(), R.id.tv_total_price));
        first.findViewById(R.id.add_button).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_num).equals("3"));
        assertEquals("合计 : ￥89.70", text(activity.getWindow().getDecorView(), R.id.tv_total_price));
        assertEquals(3, cartRows().get(0).cart_num);

        // The edit dialog keeps a typed count within the stock and stays open; the window resizes
        // for the keyboard.
        row(list, 0).findViewById(R.id.tv_num).performClick();
        Window editWindow = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        // Masking with SOFT_INPUT_MASK_ADJUST compares only the adjust bits and ignores the state
        // bits in softInputMode.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                editWindow.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        View edit = editWindow.getDecorView();
        ((EditText) edit.findViewById(R.id.gwc_dialog_et_goodscount)).setText("101");
        // Confirming 101 resets the field to the stock of 100 instead of closing the dialog.
        edit.findViewById(R.id.gwc_dialog_bottom_tv_enter).performClick();
        assertEquals("100", text(edit, R.id.gwc_dialog_et_goodscount));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Plus greys out at the stock; a step down brings it back in its own colour.
        TextView plus = edit.findViewById(R.id.gwc_dialog_tv_add);
        // One step of plus at the stock limit changes plus to the line colour.
        plus.performClick();
        assertEquals(activity.getResources().getColor(R.color.line_color), plus.getCurrentTextColor());
        edit.findViewById(R.id.gwc_dialog_tv_sub).performClick();
        assertEquals("99", text(edit, R.id.gwc_dialog_et_goodscount));
        assertTrue(plus.isEnabled());
        assertEquals(activity.getResources().getColor(R.color.font), plus.getCurrentTextColor());
        edit.findViewById(R.id.gwc_dialog_bottom_tv_cancel).performClick();

        // Swiping the second row left reveals its delete button.
        View second = row(list, 1);
        int[] loc = new int[2];
        second.getLocationOnScreen(loc);
        // Starting at 60% of the row's width leaves room to drag 300 px left; y is the row's
        // vertical centre.
        float x = loc[0] + second.getWidth() * 0.6f, y = loc[1] + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        View itemView = second.findViewById(R.id.item_view);
        // The fully open offset is 55 dp converted to pixels, so the delete button is revealed at
        // a translation of -full.
        int full = DensityUtil.dip2px(activity, 55);
        // Dragged past full reveal and back right, still left of the start, the row follows the
        // finger, and let go there it closes.
        float[] back = {x, x - 40, x - 150, x - 300, x - 20};
        for (int i = 0; i < back.length; i++) {
            // Every event shares down time t and steps 10 ms apart; the first is ACTION_DOWN and
            // the rest are ACTION_MOVE.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, back[i], y, 0));
        }
        // The drag ended 20 px left of its start, so the row sits part way open, between -full and
        // 0.
        assertTrue(itemView.getTranslationX() > -full && itemView.getTranslationX() < 0);
        // Releasing at that partial offset returns the row to 0.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 20, y, 0));
        waitFor(() -> itemView.getTranslationX() == 0);

        // A fresh down time starts a separate gesture.
        t = SystemClock.uptimeMillis();
        // This time the drag ends 300 px left, past full reveal, and ACTION_UP is sent there, so
        // the row settles fully open.
        float[] xs = {x, x - 40, x - 150, x - 300, x - 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0));
        }
        waitFor(() -> itemView.getTranslationX() == -full);
        second.findViewById(R.id.delete_button).performClick();
        // Deleting the unchecked product 4 leaves one row. The total stays 89.70 because only the
        // checked row counts toward it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, cartRows().size());
        assertEquals("合计 : ￥89.70", text(activity.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void exchangeCentreListsOnlyExchangeGoodsAndDirectExchangeOpensCheckout() {
        loginWithEmptyCart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab4_button).performClick();
        Fragment tab4 = null;
        // Tab4Fragment is found by its type among the activity's fragments after the tab click.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab4Fragment) tab4 = f;
        }
        View view = tab4.getView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // Three exchange goods are expected, each titled with the exchange suffix, beside a coin
        // balance of 500.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("500", text(view, R.id.tv_you_coin));
        for (int i = 0; i < 3; i++) {
            assertTrue(text(row(list, i), R.id.tv_title).endsWith("（兑换）"));
        }

        View second = row(list, 1);
        assertEquals("零食大礼包（兑换）", text(second, R.id.tv_title));
        second.findViewById(R.id.cart_button).performClick();
        // An effectively final copy of tab4 lets the lambda below use it.
        Fragment tab = tab4;
        waitFor(() -> {
            ShopCartDialog d = (ShopCartDialog) tab.getChildFragmentManager().findFragmentByTag("exchange_goods_dialog");
            return d != null && d.getView() != null && text(d.getView(), R.id.submit_button).equals("直接换购");
        });
        ShopCartDialog dialog = (ShopCartDialog) tab4.getChildFragmentManager().findFragmentByTag("exchange_goods_dialog");
        // Exchange goods are priced in coins, not in currency.
        assertEquals("300 优币", text(dialog.getView(), R.id.tv_price));
        dialog.getView().findViewById(R.id.submit_button).performClick();
        waitFor(() -> dialog.getDialog() == null);

        Intent next = nextStarted();
        assertEquals(OrderSettleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_exchange", false));
        // A direct exchange opens checkout with from_exchange set and leaves no row in the cart.
        assertTrue(cartRows().isEmpty());
        Activity settle = Robolectric.buildActivity(OrderSettleActivity.class, next).setup().get();
        // Checkout for an exchange shows the goods amount in coins.
        waitFor(() -> text(settle.getWindow().getDecorView(), R.id.tv_goods_amount).equals("300优币"));
    }

    @Test
    public void checkoutShowsServerTotalsAndSubmitOpensPayScreen() {
        loginWithEmptyCart();
        Intent[] started = {null};
        // With two units of product 3, the goods amount is 59.80 and the fare 10.00, giving the
        // 69.80 total.
        Activity settle = checkout(addCart("3", 2, false), false, started);
        View root = settle.getWindow().getDecorView();
        assertEquals("￥59.80", text(root, R.id.tv_goods_amount));
        assertEquals("￥10.00", text(root, R.id.tv_fare));
        assertEquals("¥ 69.80", text(root, R.id.tv_total_price));
        assertEquals("x2", text(((ViewGroup) root.findViewById(R.id.goods_layout)).getChildAt(0), R.id.tv_goods_num));
        assertFalse(text(root, R.id.tv_user_name).isEmpty());

        assertEquals(OrderPayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(server.lastOrderId(SEED_PHONE), started[0].getStringExtra("order_id"));
        // order_price carries the goods amount without the fare.
        assertEquals("59.80", started[0].getStringExtra("order_price"));
        // After a successful submit the checkout screen finishes, and the ordered rows leave the
        // cart.
        assertTrue(settle.isFinishing());
        assertTrue(cartRows().isEmpty());

        // With the shop out of reach the order is never confirmed, and submit sends nothing.
        System.setProperty("shop.host", "http://127.0.0.1:1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSettleActivity.class).putExtra("cart_ids", "1");
        Activity offline = Robolectric.buildActivity(OrderSettleActivity.class, intent).setup().get();
        // Letting queued work run before the click gives the screen's loading requests time to
        // fail first.
        settle();
        offline.findViewById(R.id.submit_button).performClick();
        settle();
        assertNull(nextStarted());
        // With no confirmed order, submit starts no activity and the screen stays open.
        assertFalse(offline.isFinishing());
    }

    @Test
    public void alipayLeavesOrderUnpaidAndOfflineOpensOrderDetail() {
        loginWithEmptyCart();
        OrderPayActivity pay = payScreenForNewOrder();
        String orderId = server.lastOrderId(SEED_PHONE);
        assertEquals(orderId, text(pay.getWindow().getDecorView(), R.id.tv_order_no));

        View alipay = pay.findViewById(R.id.zhifubao_pay_button);
        alipay.performClick();
        // Child 2 of each pay option is its selection mark; choosing Alipay selects it there and
        // deselects WeChat's.
        assertTrue(((ViewGroup) alipay).getChildAt(2).isSelected());
        assertFalse(((ViewGroup) pay.findViewById(R.id.wechat_pay_button)).getChildAt(2).isSelected());
        assertEquals("支付宝支付￥59.80", text(pay.getWindow().getDecorView(), R.id.submit_button));
        pay.findViewById(R.id.submit_button).performClick();
        // The Alipay attempt ends in the failure toast. The screen stays, nothing starts and the
        // server still marks the order unpaid.
        waitFor(() -> "支付失败".equals(toastText()));
        assertFalse(pay.isFinishing());
        assertNull(nextStarted());
        assertEquals(0, orderPaid(orderId));

        // Choosing the offline option and submitting finishes the screen with RESULT_OK and opens
        // the order's detail.
        pay.findViewById(R.id.offline_pay_button).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        waitFor(pay::isFinishing);
        Intent next = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("order_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    /** Sends WeChat's pay response to the app's entry activity the way WeChat does. */
    private void wechatAnswers(int errCode, String errStr) {
        // The response is written into a Bundle with toBundle, as the WeChat SDK reads it back on
        // the receiving side.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        // MMessageActV2.send starts an intent aimed at WXPayEntryActivity; the next line builds
        // that activity from the intent it started.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup().get();
        // The entry activity finishes right away once it has handled the response.
        assertTrue(entry.isFinishing());
        // Idling the main looper lets the pay screen handle what the entry activity passed on
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatPayResponseReachesPayScreen() {
        loginWithEmptyCart();
        OrderPayActivity pay = payScreenForNewOrder();
        String orderId = server.lastOrderId(SEED_PHONE);
        assertEquals("微信支付￥59.80", text(pay.getWindow().getDecorView(), R.id.submit_button));
        pay.findViewById(R.id.submit_button).performClick();
        // In the test environment WeChat is not installed, so submitting only shows the install
        // toast; the responses below are sent by hand.
        waitFor(() -> "请下载安装微信".equals(toastText()));

        // An error response shows its errStr as a toast and keeps the pay screen open.
        wechatAnswers(ErrCode.ERR_COMM, "签名错误");
        assertEquals("签名错误", toastText());
        assertFalse(pay.isFinishing());

        // ERR_OK finishes the pay screen and opens the order detail for the same order id.
        wechatAnswers(ErrCode.ERR_OK, null);
        assertTrue(pay.isFinishing());
        Intent next = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("order_id"));
    }

    @Test
    public void exchangeOrderIsPaidInCoinsAndRefusedWhenShort() {
        loginWithEmptyCart();
        Intent[] started = {null};
        // The item is added directly (new=1) and checked out as an exchange. Checkout then opens
        // the order detail instead of the pay screen, and the order is already paid.
        Activity settle = checkout(addCart("102", 1, true), true, started);
        assertEquals(OrderDetailActivity.class.getName(), started[0].getComponent().getClassName());
        String orderId = server.lastOrderId(SEED_PHONE);
        assertEquals(orderId, started[0].getStringExtra("order_id"));
        assertTrue(settle.isFinishing());
        assertEquals(1, orderPaid(orderId));
        // The exchange centre test shows a balance of 500 for the signed-in user. It reads 200
        // after this exchange, so the item took 300 coins.
        assertEquals("200", this.<UserInfoResp>call(ShopApi::getUserInfo).data.you_money);

        // A second exchange of the same item needs more coins than the 200 left, so it is refused.
        settle = checkout(addCart("102", 1, true), true, started);
        assertEquals("优币不足", toastText());
        assertNull(started[0]);
        assertFalse(settle.isFinishing());
        // The server's last order id is unchanged, so the refused checkout created no order.
        assertEquals(orderId, server.lastOrderId(SEED_PHONE));
    }
}
