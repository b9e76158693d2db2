/*
 * Robolectric tests drive the order screens of the shop app against the shared test server. Each
 * test signs in the seed user. launch() records every activity controller so the @After step tears
 * the screens down. List checks go through shownRows and shownOrderIds: these find the resumed tab
 * fragment, wait until its adapter has rows or its empty layout shows, force a tall layout so that
 * every row exists, and tap each row to read the order id from the detail intent. Screens opened
 * for result are launched from the recorded intent, and their result code is fed back so the
 * caller's reload path runs.
 */
package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.ui.order.ExchangeOrderListActivity;
import com.mall.yougou.trade.ui.order.OrderApplyAfterSaleActivity;
import com.mall.yougou.trade.ui.order.OrderDetailActivity;
import com.mall.yougou.trade.ui.order.OrderEvaluateActivity;
import com.mall.yougou.trade.ui.order.OrderListActivity;
import com.mall.yougou.trade.ui.order.OrderPayActivity;
import com.mall.yougou.trade.ui.user.AfterSaleOrderListActivity;
import com.mall.yougou.trade.ui.user.UserCommentActivity;
import com.mall.yougou.trade.utils.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Seed orders of the seed user (YG20260000nn): 01 unpaid, 02 unpaid offline, 03 paid, 04 shipped,
 * 05 received, 06 done, 07 cancelled, 08 in after-sale, 09 after-sale done; exchange 10 paid,
 * 11 shipped.
 */
public class OrdersTest extends ShopTestBase {
    /**
     * Holds the controllers that launch() creates, in launch order, so that destroyScreens can end
     * each screen after the test. A controller built directly with Robolectric, as in the
     * unpaid-order test, is not added here and has to be torn down by its own test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void signIn() {
        // Grants the camera, storage and phone-state permissions to the test application before
        // any screen starts, so a permission check in a screen under test finds them already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        loginSeedUser();
    }

    @After
    public void destroyScreens() {
        // Moves each recorded screen back through pause, stop and destroy, so that no resumed
        // activity carries over into the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private static String id(int n) {
        // The %02d format zero-pads to two digits, so id(3) ends in "03" and id(11) ends in "11".
        // A number of 100 or more would yield three digits and would match no seed id.
        return String.format("YG20260000%02d", n);
    }

    private static List<String> ids(int... n) {
        List<String> list = new ArrayList<>();
        // Keeps the argument order, so ids(1, 2) equals only a list with order 1 first and order 2
        // second.
        for (int i : n) list.add(id(i));
        return list;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // the activity returned is resumed and laid out.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String toastText() {
        // Returns an empty string when no toast has been shown, so a missing toast fails the
        // assertEquals with a readable mismatch. It reads the message from the tv_toast_msg view
        // of the custom toast layout.
        return ShadowToast.getLatestToast() == null ? ""
                : text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg));
    }

    /** Lays the list out tall enough for all its rows and returns them. */
    private static List<View> rows(RecyclerView rv) {
        // The width is fixed at 1080 and the height at 20000, both exact. RecyclerView only
        // creates children for rows that fit, so this height turns every seeded row into a child.
        // A list taller than 20000 pixels would come back cut short.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** The rows of the shown tab of a list screen, once it has loaded. */
    private List<View> shownRows(FragmentActivity a) {
        Fragment shown = null;
        // Keeps the last fragment in the manager's list that is resumed and holds a recyclerView.
        // If no fragment matches, shown stays null and requireView fails on the next line.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().findViewById(R.id.recyclerView) != null) shown = f;
        }
        RecyclerView rv = shown.requireView().findViewById(R.id.recyclerView);
        View empty = shown.requireView().findViewById(R.id.empty_layout);
        // The wait ends once the adapter has rows or once the empty layout is visible. That second
        // case lets an empty tab, such as the exchange list's completed tab, return an empty list
        // instead of waiting forever.
        waitUntil(() -> rv.getAdapter() != null
                && (rv.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE));
        return rows(rv);
    }

    /** The order ids the rows of the shown tab open when tapped. */
    private List<String> shownOrderIds(FragmentActivity a) {
        List<String> ids = new ArrayList<>();
        for (View row : shownRows(a)) {
            // getNextStartedActivity consumes the intent it returns, so each tap is read on its
            // own. The ids come out in the row order on screen.
            row.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
            ids.add(next.getStringExtra("order_id"));
        }
        return ids;
    }

    private List<String> tab(FragmentActivity a, int button) {
        // The tab button switches the page. shownOrderIds then picks the fragment that is resumed
        // after the switch.
        a.findViewById(button).performClick();
        return shownOrderIds(a);
    }

    private OrderDetailActivity detail(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        OrderDetailActivity a = launch(OrderDetailActivity.class, intent.putExtra("order_id", orderId));
        // Waits until the order number on screen equals the requested id, which means the detail
        // has been fetched and bound. The checks in the callers rely on these loaded views.
        waitUntil(() -> orderId.equals(text(a.findViewById(R.id.tv_order_no))));
        return a;
    }

    private static int showingDialogs() {
        int n = 0;
        // Counts only dialogs that are still showing, because getShownDialogs also returns dialogs
        // that were dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) n++;
        return n;
    }

    private static void assertShown(Activity a, boolean shown, int... ids) {
        // shown=true demands VISIBLE and shown=false demands GONE, so a view that is INVISIBLE
        // fails both checks.
        for (int id : ids) assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
    }

    private void waitStatus(Activity a, String title) {
        waitUntil(() -> title.equals(text(a.findViewById(R.id.tv_order_status))));
    }

    /** Picks a PNG from the "gallery" through the screen's add-image sheet. */
    private void pickImage(Activity a, int n) throws Exception {
        // Opens the add-image sheet and clicks item 1. The assertion below proves that this item
        // starts an ACTION_GET_CONTENT pick.
        a.findViewById(R.id.add_image_button).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A one-element array lets the polling lambda store the pick intent it finds.
        IntentForResult[] pick = {null};
        waitUntil(() -> (pick[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, pick[0].intent.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 40 by 30 RGB image as PNG, so the stream the screen reads holds real
        // image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The number n goes into the URI so that two picks register two distinct streams.
        Uri uri = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Answers the very intent the screen started, as a picker would, with the registered URI
        // as the result data.
        shadowOf(a).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void eachTabListsTheOrdersOfItsStatusAndExchangeOrdersApart() {
        OrderListActivity list = launch(OrderListActivity.class, new Intent());
        // The all tab lists seed orders 1 to 9 in this order, with after-sale order 8 between 3
        // and 4. Exchange orders 10 and 11 do not appear here.
        assertEquals(ids(1, 2, 3, 8, 4, 5, 6, 7, 9), shownOrderIds(list));
        ViewGroup thumbs = shownRows(list).get(0).findViewById(R.id.images_layout);
        // The first thumbnail in the first row must carry a right margin of 10dp, converted to
        // pixels through DensityUtil.
        assertEquals(DensityUtil.dip2px(list, 10), ((LinearLayout.LayoutParams) thumbs.getChildAt(0).getLayoutParams()).rightMargin);
        // Each status tab holds only its own orders. Cancelled order 7 and after-sale orders 8 and
        // 9 show only in the all tab.
        assertEquals(ids(1, 2), tab(list, R.id.pay_button));
        assertEquals(ids(3), tab(list, R.id.deliver_button));
        assertEquals(ids(4), tab(list, R.id.receive_button));
        assertEquals(ids(5, 6), tab(list, R.id.complete_button));

        ExchangeOrderListActivity exchange = launch(ExchangeOrderListActivity.class, new Intent());
        // The exchange list is a separate screen that holds only exchange orders 10 and 11, each
        // in its own status tab.
        assertEquals(ids(10, 11), shownOrderIds(exchange));
        assertEquals(ids(10), tab(exchange, R.id.deliver_button));
        assertEquals(ids(11), tab(exchange, R.id.receive_button));
        // The completed tab has no orders. shownRows returns once the empty layout shows, so this
        // yields an empty list.
        assertEquals(ids(), tab(exchange, R.id.complete_button));
        // One page a tab: no swipe past 已完成.
        assertEquals(4, ((ViewPager) exchange.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void unpaidOrderOffersPayAndCancelAndCancelsOnTheServer() {
        // Seed order 1 is unpaid, so the screen offers pay, cancel and the payment tip, and hides
        // receipt and after-sale.
        OrderDetailActivity a = detail(id(1));
        assertEquals("待付款", text(a.findViewById(R.id.tv_order_status)));
        assertShown(a, true, R.id.pay_button, R.id.cancel_order_button, R.id.pay_tip_layout);
        assertShown(a, false, R.id.confirm_receive_button, R.id.apply_sale_button);

        a.findViewById(R.id.pay_button).performClick();
        // Paying only starts OrderPayActivity. The test checks the intent's target and never
        // launches it.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());

        a.findViewById(R.id.cancel_order_button).performClick();
        // Cancel goes to the server, and the screen reloads the order until it shows the cancelled
        // status.
        waitStatus(a, "已取消");
        assertShown(a, false, R.id.pay_button, R.id.cancel_order_button, R.id.pay_tip_layout);

        // Leaving before the order comes back: its late answer is dropped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", id(2));
        ActivityController<OrderDetailActivity> left;
        // Holding the lock on server through setup and destroy makes any server work that
        // synchronizes on the same object wait until the screen is gone. settle() then lets that
        // late answer arrive.
        synchronized (server) {
            left = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
            left.pause().stop().destroy();
        }
        settle();
        // The test passes if delivering the late answer leaves the screen destroyed without
        // throwing.
        assertTrue(left.get().isDestroyed());
    }

    @Test
    public void confirmReceiptMarksTheShippedOrderReceived() {
        // Seed order 4 has shipped, so the screen offers receipt and after-sale but neither pay
        // nor cancel.
        OrderDetailActivity a = detail(id(4));
        assertShown(a, true, R.id.confirm_receive_button, R.id.apply_sale_button);
        assertShown(a, false, R.id.pay_button, R.id.cancel_order_button);

        a.findViewById(R.id.confirm_receive_button).performClick();
        // After receipt the order moves to the awaiting-review status. After-sale stays offered,
        // but confirming is hidden.
        waitStatus(a, "待评价");
        assertShown(a, false, R.id.confirm_receive_button);
        assertShown(a, true, R.id.apply_sale_button);
    }

    @Test
    public void afterSaleRequestMovesTheOrderToTheAfterSaleList() {
        // Seed order 3 is paid, and its detail screen offers after-sale.
        OrderDetailActivity a = detail(id(3));
        a.findViewById(R.id.apply_sale_button).performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Robolectric does not start the requested activity itself, so the test launches it from
        // the recorded intent.
        OrderApplyAfterSaleActivity apply = launch(OrderApplyAfterSaleActivity.class, request.intent);
        assertEquals(id(3), text(apply.findViewById(R.id.tv_order_no)));

        ((EditText) apply.findViewById(R.id.reason_edit)).setText("尺码不合适");
        // Takes a baseline count of open dialogs before submitting. An equal count after the
        // screen finishes shows that every loading dialog opened during the submit was dismissed.
        int showing = showingDialogs();
        apply.findViewById(R.id.submit_button).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("every loading dialog is closed", showing, showingDialogs());
        // Feeds the apply screen's result code back to the detail screen, which then reloads the
        // order into the after-sale status.
        shadowOf(a).receiveResult(request.intent, shadowOf(apply).getResultCode(), null);
        waitStatus(a, "售后中");
        assertShown(a, false, R.id.apply_sale_button, R.id.confirm_receive_button);

        AfterSaleOrderListActivity afterSale = launch(AfterSaleOrderListActivity.class, new Intent());
        List<View> applying = shownRows(afterSale);
        // Two rows are expected: seed order 8 and order 3, which this test has just filed.
        assertEquals(2, applying.size());
        View row = applying.get(0);
        // The test does not assume a row order. It picks the row showing order 3 and falls back to
        // the first row.
        for (View r : applying) if (id(3).equals(text(r.findViewById(R.id.tv_order_num)))) row = r;
        assertEquals(id(3), text(row.findViewById(R.id.tv_order_num)));
        assertEquals("尺码不合适", text(row.findViewById(R.id.tv_reason)));
        assertEquals("售后中", text(row.findViewById(R.id.tv_status)));

        afterSale.findViewById(R.id.complete_button).performClick();
        // The completed after-sale tab holds only seed order 9.
        List<View> done = shownRows(afterSale);
        assertEquals(1, done.size());
        assertEquals(id(9), text(done.get(0).findViewById(R.id.tv_order_num)));
    }

    @Test
    public void emptyAfterSaleReasonIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderApplyAfterSaleActivity.class);
        // Opens the screen directly with an order number and leaves the reason field empty.
        OrderApplyAfterSaleActivity apply = launch(OrderApplyAfterSaleActivity.class, intent.putExtra("order_no", id(3)));
        apply.findViewById(R.id.submit_button).performClick();
        // Lets queued work run, so a request sent by mistake would have time to finish the screen
        // before the checks.
        settle();
        assertEquals("请输入售后原因", toastText());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void evaluationWithTwoImagesUploadsThemAndTheReplyShowsWithThem() throws Exception {
        OrderDetailActivity a = detail(id(5));
        // Seed order 5 has been received, so its first goods row shows the evaluate button.
        TextView evaluate = ((ViewGroup) a.findViewById(R.id.goods_layout)).getChildAt(0).findViewById(R.id.ping_jia_button);
        assertEquals("评价", text(evaluate));
        evaluate.performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        OrderEvaluateActivity e = launch(OrderEvaluateActivity.class, request.intent);

        pickImage(e, 1);
        pickImage(e, 2);
        // Each pick adds one thumbnail, so two picks leave two children in images_layout.
        assertEquals(2, ((ViewGroup) e.findViewById(R.id.images_layout)).getChildCount());
        String comment = "质量很好，物流也很快，推荐购买";
        ((EditText) e.findViewById(R.id.content_edit)).setText(comment);
        ((ViewGroup) e.findViewById(R.id.start_layout)).getChildAt(4).performClick();
        // Submitting is meant to upload both images and post the comment. The screen then finishes
        // with a result.
        e.findViewById(R.id.submit_button).performClick();
        waitUntil(e::isFinishing);

        // Passing the result back makes the detail screen reload, and its first goods button turns
        // to the evaluated text.
        shadowOf(a).receiveResult(request.intent, shadowOf(e).getResultCode(), null);
        waitUntil(() -> "已评价".equals(text(((ViewGroup) a.findViewById(R.id.goods_layout)).getChildAt(0)
                .findViewById(R.id.ping_jia_button))));

        UserCommentActivity mine = launch(UserCommentActivity.class, new Intent());
        RecyclerView rv = mine.findViewById(R.id.recyclerView);
        // Its list refreshes after a delay of the simulated clock.
        waitUntil(() -> {
            // Each poll moves the main looper forward 100ms of simulated time, so the delayed
            // refresh can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rv.getAdapter().getItemCount() > 0;
        });
        // The first row is expected to be this test's reply, showing the typed text and both
        // uploaded images.
        View reply = rows(rv).get(0);
        assertEquals(comment, text(reply.findViewById(R.id.tv_content)));
        assertEquals(2, ((ViewGroup) reply.findViewById(R.id.images_layout)).getChildCount());
    }

    @Test
    public void evaluationNeedsTenCharactersAndAStar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderEvaluateActivity.class);
        // The unique extra is enough to open the screen, because both checks in this test reject
        // the input before any request goes out.
        OrderEvaluateActivity e = launch(OrderEvaluateActivity.class, intent.putExtra("unique", "x"));
        EditText content = e.findViewById(R.id.content_edit);

        // Nine characters, one short of ten. A star is chosen, so the length check is the only one
        // that fails.
        content.setText("很好很好很好很好很");
        ((ViewGroup) e.findViewById(R.id.start_layout)).getChildAt(2).performClick();
        e.findViewById(R.id.submit_button).performClick();
        assertEquals("评价内容不少于10个字", toastText());

        // Reuses the same intent for a second screen. This one has ten characters and no star, so
        // only the star check fails.
        OrderEvaluateActivity noStar = launch(OrderEvaluateActivity.class, intent);
        ((EditText) noStar.findViewById(R.id.content_edit)).setText("很好很好很好很好很好");
        noStar.findViewById(R.id.submit_button).performClick();
        assertEquals("请选择评价服务", toastText());
        // Lets queued work run before checking that neither screen started finishing.
        settle();
        assertFalse(e.isFinishing() || noStar.isFinishing());
    }

    @Test
    public void customerServiceFromOrderDetailOpensTheChatWithTheOrderCard() {
        OrderDetailActivity a = detail(id(4));
        // The service button is expected to log, under the KfStartHelper tag, a message with this
        // order's id and the order-consult label. The test waits for that entry.
        a.findViewById(R.id.service_button).performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("KfStartHelper").stream()
                .anyMatch(l -> l.msg.contains("订单ID：" + id(4)) && l.msg.contains("订单咨询")));
        assertTrue(ShadowLog.getLogsForTag("KfStartHelper").get(0).msg.contains("YOUR_IMKF_ACCESS_ID"));
    }
}
