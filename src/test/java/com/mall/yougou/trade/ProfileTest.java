/*
 * Robolectric tests cover the profile tab, favourites, the user's replies, the coin log, address
 * management, picking an address at checkout and sharing, all against the test server. launch()
 * keeps no controller, so these screens are not torn down after a test. await() moves the
 * simulated clock on each poll, row() scrolls to a position and waits for its holder, and
 * gesture() sends synthetic touches through the window. call() invokes ShopApi directly and
 * returns the first successful answer, so tests can check server state apart from the screens.
 * openForResult() takes the next for-result intent, checks its target, launches it and keeps the
 * intent so that a result can be fed back.
 */
package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.UserCollectListResp;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.model.UserReplyListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.frag.Tab1Fragment;
import com.mall.yougou.trade.ui.frag.Tab5Fragment;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.order.OrderSettleActivity;
import com.mall.yougou.trade.ui.user.AddressEditActivity;
import com.mall.yougou.trade.ui.user.AddressListActivity;
import com.mall.yougou.trade.ui.user.FavoriteGoodsActivity;
import com.mall.yougou.trade.ui.user.UserCoinLogActivity;
import com.mall.yougou.trade.ui.user.UserCommentActivity;
import com.mall.yougou.trade.utils.DensityUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Profile tab, favourites, my replies, coin log, addresses and share against the shop server. */
public class ProfileTest extends ShopTestBase {

    /** Like waitUntil, but also moves the simulated clock so layout passes and animations run. */
    private void await(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll advances the main looper by 50ms before checking, so posted and delayed
            // work runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // No controller is kept, so these activities stay in whatever state the test leaves them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the given type in the manager's list. If none is
            // found, the AssertionError names the class that was sought.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // Returns 0 while no adapter is set, so a wait on the count can start before the screen
        // attaches one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at an adapter position, once it is laid out. */
    private View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // A holder exists only after the scroll has been laid out, hence the wait. A position
        // beyond the adapter's count never gets a holder, so the wait does not end on its own.
        list.scrollToPosition(position);
        await(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** A finger at a point of the screen: down, moves, up, each sent to the activity's window. */
    private void gesture(Activity activity, float x, float y, float... moveToX) {
        long down = SystemClock.uptimeMillis();
        // Builds xs as the start point, then each move point, then the last point repeated for the
        // up event. For example, gesture(a, 500, y, 440, 350) gives [500, 440, 350, 350], which
        // sends down at 500, moves to 440 and 350, and lifts at 350. With no moves, xs is [x, x],
        // which is a tap.
        float[] xs = new float[moveToX.length + 2];
        xs[0] = x;
        System.arraycopy(moveToX, 0, xs, 1, moveToX.length);
        xs[xs.length - 1] = xs[xs.length - 2];
        for (int i = 0; i < xs.length; i++) {
            // The first event is a down, the last is an up, and every event between them is a
            // move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is stamped 20ms after the one before it, counted from the down time, and
            // all keep the same y.
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives 400ms of simulated time for the view to finish reacting to the gesture, such as
        // settling a swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Uses screen coordinates, because gesture() dispatches at window level. The half sizes
        // use integer division.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static String toastText() {
        // Reads the message from the tv_toast_msg view of the latest toast's custom layout.
        return text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg);
    }

    /** Calls the server through the app's ShopApi and waits for the answer. */
    private <T extends BaseResp> T call(Consumer<HttpCallback<T>> request) {
        List<T> got = new ArrayList<>();
        // Only onSuccess is overridden, so the list receives nothing but successful answers.
        request.accept(new HttpCallback<T>() {
            @Override
            public void onSuccess(T resp) {
                got.add(resp);
            }
        });
        waitUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    private List<AddressListResp.DataBean> addresses() {
        // The explicit type witness fixes T, because the method reference alone does not pin the
        // response type.
        return this.<AddressListResp>call(ShopApi::getAddressList).data;
    }

    private String defaultAddressId() {
        // Returns the id of the first address marked default, or null when none is.
        for (AddressListResp.DataBean a : addresses()) if (a.isDefault()) return a.id;
        return null;
    }

    /** The started activity for result, launched with its intent; the intent is kept in started[0]. */
    private <T extends Activity> T openForResult(Activity from, Class<T> type, Intent[] started) {
        // Consumes the next for-result intent, so each call reads the most recent request after a
        // click.
        started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return launch(type, started[0]);
    }

    @Test
    public void pullingProfileRefreshesUserAndHomeCoinsFollow() {
        loginSeedUser();
        DataSaver saver = DataSaver.getInstance(RuntimeEnvironment.getApplication());
        UserInfoBean stale = saver.getUserInfo();
        // Saves a stale name locally before launch, so the profile first shows the cached user
        // until a refresh replaces it.
        stale.real_name = "旧名字";
        saver.saveUserInfo(stale);

        MainActivity main = launch(MainActivity.class, null);
        View home = fragment(main, Tab1Fragment.class).getView();
        View profile = fragment(main, Tab5Fragment.class).getView();
        assertEquals("旧名字", text(profile, R.id.tv_user_name));
        // The home tab starts with the seed user's 500 coins.
        await(() -> "500".equals(text(home, R.id.tv_you_coin)));

        // The coins change on the server; only the profile's pull fetches them and tells the home tab.
        server.setYouMoney(SEED_PHONE, 321);

        SmartRefreshLayout refresh = profile.findViewById(R.id.refreshLayout);
        // autoRefresh() has to report true, meaning a pull was started from code as if by hand.
        assertTrue(refresh.autoRefresh());
        // After the pull, the home tab, the profile and the saved user info all show the new 321
        // coins, and the name is restored from the server.
        await(() -> "321".equals(text(home, R.id.tv_you_coin)));
        assertEquals("张三", text(profile, R.id.tv_user_name));
        assertEquals(SEED_PHONE, text(profile, R.id.tv_user_phone));
        assertEquals("321", text(profile, R.id.tv_you_coin));
        assertEquals("321", saver.getUserInfo().you_money);
        // Waits for the refresh to end, so no refresh is left running when the test ends.
        await(() -> !refresh.isRefreshing());
    }

    @Test
    public void favouritesListWhatWasFavouritedAndCancelRemovesOne() {
        loginSeedUser();
        JsonObject body = new JsonObject();
        body.addProperty("id", "9");
        body.addProperty("category", "product");
        // Adds product 9 to favourites on the server first, so the list then holds three items.
        this.<BaseResp>call(cb -> ShopApi.addGoodCollect(body, cb));

        FavoriteGoodsActivity activity = launch(FavoriteGoodsActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> count(list) == 3);
        assertEquals("不粘炒锅", text(row(list, 0), R.id.tv_goods_title));
        assertEquals("每日坚果礼盒", text(row(list, 1), R.id.tv_goods_title));
        assertEquals("销量520", text(row(list, 1), R.id.tv_sales_count));

        row(list, 0).performClick();
        // Tapping a favourite starts the goods detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Swiping the row left uncovers its delete button, which a tap then presses.
        View item = row(list, 1).findViewById(R.id.item_view);
        // The drag starts at the row's centre and moves 60 and then 150 pixels to the left. The
        // row is expected to stop at -60dp, within 1 pixel.
        int[] at = centre(item);
        gesture(activity, at[0], at[1], at[0] - 60, at[0] - 150);
        assertEquals(-DensityUtil.dip2px(activity, 60), item.getTranslationX(), 1f);
        // Looks row 1 up again after the swipe and taps the centre of its delete button. A gesture
        // with no moves acts as a tap.
        at = centre(row(list, 1).findViewById(R.id.delete_button));
        gesture(activity, at[0], at[1]);
        await(() -> count(list) == 2);
        assertEquals("操作成功", toastText());
        List<String> left = new ArrayList<>();
        // Reads favourites back from the server. Products 9 and 5 remain in that order, so the
        // deleted row's product was neither of them.
        for (UserCollectListResp.DataBean b : this.<UserCollectListResp>call(cb -> ShopApi.getUserCollectList("1", "10", cb)).data) {
            left.add(b.pid);
        }
        assertEquals(Arrays.asList("9", "5"), left);
    }

    @Test
    public void myRepliesListAndDeleteOne() {
        loginSeedUser();
        UserCommentActivity activity = launch(UserCommentActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> count(list) == 1);
        View reply = row(list, 0);
        assertEquals("面料很舒服，尺码标准，会回购。", text(reply, R.id.tv_content));
        assertEquals("纯棉短袖T恤", text(reply, R.id.tv_goods_title));
        assertEquals("S,白色", text(reply, R.id.tv_goods_suk));
        ViewGroup images = reply.findViewById(R.id.images_layout);
        assertEquals(2, images.getChildCount());
        // Tapping the second image opens a viewer dialog, which is dismissed before the delete
        // step.
        images.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertNotNull(viewer);
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        reply.findViewById(R.id.delete_button).performClick();
        await(() -> count(list) == 0);
        // After the delete, both the list on screen and the server's reply list are empty.
        assertTrue(this.<UserReplyListResp>call(cb -> ShopApi.getUserReplyList("1", "10", cb)).data.isEmpty());
    }

    @Test
    public void coinLogPagesUntilAShortPage() {
        loginSeedUser();
        UserCoinLogActivity activity = launch(UserCoinLogActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // The first page fills ten rows. The header shows income of 670 and spending of 170.
        await(() -> count(list) == 10);
        assertEquals("670", text(activity.getWindow().getDecorView(), R.id.tv_shouru));
        assertEquals("170", text(activity.getWindow().getDecorView(), R.id.tv_zhichu));
        assertEquals("+200", text(row(list, 0), R.id.tv_money));
        assertEquals("优币：500", text(row(list, 0), R.id.tv_total_money));

        // Page 2 holds the last three: a short page, after which load-more is off.
        await(() -> !refresh.isRefreshing());
        // The first refresh must have ended before load-more is triggered.
        assertTrue(refresh.autoLoadMore());
        await(() -> !refresh.isLoading() && count(list) == 13);
        assertEquals("注册赠送", text(row(list, 12), R.id.tv_title));
        // The last page held three rows, fewer than the ten of a full page, so a further load-more
        // is refused.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void addressIsAddedWithRegionPickerEditedMadeDefaultAndDeleted() {
        loginSeedUser();
        AddressListActivity manage = launch(AddressListActivity.class, null);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        await(() -> count(list) == 2);
        // Two seeded addresses, and only the first carries the default marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ic_default).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ic_default).getVisibility());

        // Add: the region comes from the picker (its first province, city and district).
        Intent[] started = {null};
        manage.findViewById(R.id.add_address_button).performClick();
        AddressEditActivity add = openForResult(manage, AddressEditActivity.class, started);
        ((EditText) add.findViewById(R.id.user_name_edit)).setText("李雷");
        ((EditText) add.findViewById(R.id.user_phone_edit)).setText("13900000009");
        ((EditText) add.findViewById(R.id.address_edit)).setText("长安街8号");
        // Tapping the region opens the picker dialog. The test waits until its wheel view exists
        // and then confirms the wheels' starting choice.
        add.findViewById(R.id.tv_address).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel1_view) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("北京市北京市东城区", text(add.getWindow().getDecorView(), R.id.tv_address));
        // Toggles the default switch, so the new address becomes the default on the server.
        add.findViewById(R.id.switch_button).performClick();
        add.findViewById(R.id.submit_button).performClick();
        waitUntil(add::isFinishing);
        assertEquals("收货地址添加成功", toastText());
        // Feeds the edit screen's result back, which makes the list reload to three rows.
        shadowOf(manage).receiveResult(started[0], shadowOf(add).getResultCode(), null);
        await(() -> count(list) == 3);
        AddressListResp.DataBean added = addresses().get(2);
        // The new address is the third on the server, carries district 110101 from the picker, and
        // is now the default.
        assertEquals("110101", added.district_id);
        assertEquals(added.id, defaultAddressId());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ic_default).getVisibility());

        // Edit the first address.
        row(list, 0).findViewById(R.id.edit_address_button).performClick();
        // The edit screen opens filled with the first address, whose name is then changed.
        AddressEditActivity edit = openForResult(manage, AddressEditActivity.class, started);
        EditText name = edit.findViewById(R.id.user_name_edit);
        assertEquals("张三", name.getText().toString());
        name.setText("张三丰");
        edit.findViewById(R.id.submit_button).performClick();
        waitUntil(edit::isFinishing);
        shadowOf(manage).receiveResult(started[0], shadowOf(edit).getResultCode(), null);
        // Waits for the reloaded row, then checks that the server holds the new name too.
        await(() -> "张三丰".equals(text(row(list, 0), R.id.tv_user_name)));
        assertEquals("张三丰", addresses().get(0).real_name);

        // Make the first one default again, then delete the second.
        row(list, 0).findViewById(R.id.default_button).performClick();
        // Pressing default on row 0 moves the marker back to it, and the server's default id
        // becomes "1".
        await(() -> row(list, 0).findViewById(R.id.ic_default).getVisibility() == View.VISIBLE);
        assertEquals("1", defaultAddressId());
        row(list, 1).findViewById(R.id.delete_button).performClick();
        await(() -> count(list) == 2);
        assertEquals("删除地址成功", toastText());
        List<AddressListResp.DataBean> left = addresses();
        assertEquals(2, left.size());
        // After the second row is deleted, two addresses remain, and the one added earlier comes
        // second.
        assertEquals(added.id, left.get(1).id);
    }

    @Test
    public void incompleteAddressIsNotSent() {
        loginSeedUser();
        AddressEditActivity add = launch(AddressEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("from_add", true));
        ((EditText) add.findViewById(R.id.user_name_edit)).setText("李雷");
        ((EditText) add.findViewById(R.id.user_phone_edit)).setText("13900000009");
        ((EditText) add.findViewById(R.id.address_edit)).setText("长安街8号");
        // No region was picked, so the submit is refused: the screen stays open and the server
        // still has two addresses.
        add.findViewById(R.id.submit_button).performClick();
        settle();
        assertFalse(add.isFinishing());
        assertEquals(2, addresses().size());
    }

    @Test
    public void choosingAnAddressFromCheckoutReturnsIt() {
        loginSeedUser();
        // Opens checkout for cart item 902. It first shows the default address, whose detail text
        // ends in that street.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSettleActivity.class).putExtra("cart_ids", "902");
        OrderSettleActivity settle = launch(OrderSettleActivity.class, intent);
        View screen = settle.getWindow().getDecorView();
        await(() -> text(screen, R.id.tv_address_detail).endsWith("体育西路1号"));

        Intent[] started = {null};
        settle.findViewById(R.id.address_button).performClick();
        AddressListActivity choose = openForResult(settle, AddressListActivity.class, started);
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        await(() -> count(list) == 2);
        // Opened for choosing, the list hides the edit button, and tapping a row returns it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.edit_address_button).getVisibility());
        row(list, 1).performClick();
        waitUntil(choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen address comes back as the serializable address_data extra. Here it has id
        // "2".
        AddressListResp.DataBean chosen = (AddressListResp.DataBean) shadowOf(choose).getResultIntent().getSerializableExtra("address_data");
        assertEquals("2", chosen.id);

        // Passing the chooser's result to checkout makes the screen show the chosen address.
        shadowOf(settle).receiveResult(started[0], Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        await(() -> text(screen, R.id.tv_address_detail).endsWith("文三路100号"));
    }

    @Test
    public void shareWithoutWeChatInstalledSaysSo() {
        loginSeedUser();
        MainActivity main = launch(MainActivity.class, null);
        fragment(main, Tab5Fragment.class).getView().findViewById(R.id.share_button).performClick();
        // The toast is read right after the click with no wait, so the share button has to show it
        // before performClick returns.
        assertEquals("请下载安装微信", toastText());
    }
}
