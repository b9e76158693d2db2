/*
 * Drives the browsing screens under Robolectric against the shop server: the home and category
 * tabs, search, goods list, goods detail and the replies page. The main looper does not run by
 * itself, so await moves the simulated clock in 50 ms steps between checks; that lets layout,
 * paging and the network callbacks advance. Rows are read by scrolling the RecyclerView and
 * waiting for their holders to bind. favourites() calls ShopApi directly, which checks the server
 * state behind a button and not just the view. Tests that need a signed-in user call loginSeedUser
 * first.
 */
package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.UserCollectListResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.frag.Tab1Fragment;
import com.mall.yougou.trade.ui.frag.Tab2Fragment;
import com.mall.yougou.trade.ui.good.GoodCommentsListActivity;
import com.mall.yougou.trade.ui.good.GoodDetailActivity;
import com.mall.yougou.trade.ui.good.GoodListActivity;
import com.mall.yougou.trade.ui.good.SearchActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home tab, category tab, search, goods list, goods detail and replies against the shop server. */
public class BrowseTest extends ShopTestBase {

    /** Like waitUntil, but also moves the simulated clock so layout passes and animations run. */
    private void await(BooleanSupplier condition) {
        // Each poll first runs 50 ms of main-looper time and only then tests the condition.
        // Without that, waits on view holders or adapter counts would not move forward.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * The first fragment of the requested type. A missing one fails the test with the type's name
     * rather than a NullPointerException.
     */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so a test can start polling before the
        // screen has set its adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of a view inside the row at an adapter position, scrolled to and laid out. */
    private String rowText(RecyclerView list, int position, int id) {
        return rowView(list, position, id).getText().toString();
    }

    private TextView rowView(RecyclerView list, int position, int id) {
        // scrollToPosition only asks for a layout. The holder exists after a later pass, hence the
        // wait.
        list.scrollToPosition(position);
        // A one-slot array, because the lambda can't assign a local variable.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        await(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView.findViewById(id);
    }

    /** An original price is struck through and still drawn smoothly. */
    private static void assertStruckThrough(TextView originPrice) {
        int flags = originPrice.getPaintFlags();
        // Both flags must be set, strike-through and anti-alias together.
        assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0 && (flags & Paint.ANTI_ALIAS_FLAG) != 0);
    }

    private List<String> favourites() {
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
        // Asks for page "1" with size "20" of the signed-in user's favourites and collects each
        // entry's pid.
        ShopApi.getUserCollectList("1", "20", new HttpCallback<UserCollectListResp>() {
            @Override
            public void onSuccess(UserCollectListResp resp) {
                for (UserCollectListResp.DataBean b : resp.data) ids.add(b.pid);
                // Callbacks are delivered on the main thread through the Retrofit callback
                // executor, so waitUntil must keep the main looper running for this flag to be
                // set.
                done[0] = true;
            }
        });
        // Only onSuccess sets the flag. A failed call leaves it false.
        waitUntil(() -> done[0]);
        return ids;
    }

    @Test
    public void homeShowsServerContentAndBannerLinksOpenTheirScreens() {
        // The home tab shows the signed-in user's coin balance, so a user must be logged in.
        loginSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tab1Fragment tab1 = fragment(main.getSupportFragmentManager(), Tab1Fragment.class);
        View home = tab1.getView();
        RecyclerView recommend = home.findViewById(R.id.recommend_recycler_view);
        ViewPager categories = home.findViewById(R.id.category_view_pager);
        // Ready when the five recommended goods are in and the category pager has an adapter.
        await(() -> count(recommend) == 5 && categories.getAdapter() != null);

        assertEquals("纯棉短袖T恤", rowText(recommend, 0, R.id.tv_recommend_title));
        assertStruckThrough(rowView(recommend, 0, R.id.tv_origin_price));
        assertEquals("120.00", ((TextView) home.findViewById(R.id.tv_white_coin)).getText().toString());
        // Ten categories: a full page of nine (three rows of three), then the tenth alone in a row
        // of three cells; one dot a page, the selected one following the page.
        assertEquals(2, categories.getAdapter().getCount());
        FragmentManager pagesManager = tab1.getChildFragmentManager();
        // Waits until both page fragments exist and the second page has its view, because the
        // pager builds its pages on a later pass.
        await(() -> pagesManager.getFragments().size() == 2 && pagesManager.getFragments().get(1).getView() != null);
        View page = pagesManager.getFragments().get(0).getView();
        LinearLayout row1 = page.findViewById(R.id.layout_1);
        // Three cells in the first row and three in the third make up the full first page of nine.
        assertEquals(3, row1.getChildCount());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_3)).getChildCount());
        View page2 = pagesManager.getFragments().get(1).getView();
        assertEquals(3, ((ViewGroup) page2.findViewById(R.id.layout_1)).getChildCount());
        // On page two only the first row is filled; the second stays empty.
        assertEquals(0, ((ViewGroup) page2.findViewById(R.id.layout_2)).getChildCount());
        ViewGroup dots = home.findViewById(R.id.category_indicator);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected() && !dots.getChildAt(1).isSelected());
        categories.setCurrentItem(1);
        assertEquals(2, dots.getChildCount());
        // After the pager moves, the same two dots remain, and only the second one is selected.
        assertTrue(!dots.getChildAt(0).isSelected() && dots.getChildAt(1).isSelected());
        ((ViewGroup) page2.findViewById(R.id.layout_1)).getChildAt(0).performClick();
        // The first cell of page two is the tenth category, with cid "44".
        assertEquals("44", shadowOf(main).getNextStartedActivity().getStringExtra("cid"));
        row1.getChildAt(0).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
        // The first cell of page one opens the goods list for cid "11".
        assertEquals("11", list.getStringExtra("cid"));

        // The server's three banners, in order: a category list, a goods detail, a web page.
        RecyclerView pages = (RecyclerView) ((ViewGroup) home.findViewById(R.id.cb_banner)).getChildAt(0);
        await(() -> pages.getChildCount() > 0);
        int first = ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition();
        // Rounds down to a multiple of three, so base, base+1 and base+2 are the first, second and
        // third banner, as the test expects the positions to repeat every three. With first at
        // 301, base is 300.
        int base = first - first % 3;
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int position = base + i;
            pages.scrollToPosition(position);
            await(() -> pages.findViewHolderForAdapterPosition(position) != null);
            pages.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Each started intent is collected right after its click, before the next one can
            // replace it.
            opened.add(shadowOf(main).getNextStartedActivity());
        }
        assertEquals(GoodListActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals("1", opened.get(0).getStringExtra("cid"));
        assertEquals("食品饮料", opened.get(0).getStringExtra("title"));
        assertEquals(GoodDetailActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("1", opened.get(1).getStringExtra("goods_id"));
        assertEquals(CommonWebActivity.class.getName(), opened.get(2).getComponent().getClassName());
        // The web banner opens the server's image path joined to the server's base URL, titled
        // "关于我们".
        assertEquals(server.baseUrl() + "/images/banner3.png", opened.get(2).getStringExtra("url"));
        assertEquals("关于我们", opened.get(2).getStringExtra("title"));
    }

    @Test
    public void categoryTabShowsFirstMenuGoodsPagesAndSwitchesMenus() {
        loginSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = fragment(main.getSupportFragmentManager(), Tab2Fragment.class).getView();
        RecyclerView menu = tab.findViewById(R.id.menu_recycler_view);
        RecyclerView goods = tab.findViewById(R.id.secondRecyclerView);
        SmartRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        // First menu: its one top sub-category banner, the title row, then the first ten of its eleven goods.
        await(() -> count(menu) == 4 && count(goods) == 12);
        // Row 2 is the first goods row, after the banner and the title row.
        assertEquals("每日坚果礼盒", rowText(goods, 2, R.id.tv_title));
        assertStruckThrough(rowView(goods, 2, R.id.tv_origin_price));
        // A full page turns load-more on; the second page appends the eleventh, and being short, turns it off.
        await(() -> refresh.getState() == RefreshState.None);
        // A full page of ten turns auto load-more on.
        assertTrue(refresh.autoLoadMore());
        // Load-more fires by itself, and the second page adds one goods, making thirteen rows.
        await(() -> count(goods) == 13);
        assertEquals("柠檬蜂蜜水", rowText(goods, 12, R.id.tv_title));
        await(() -> refresh.getState() == RefreshState.None);
        // The short second page turns load-more off.
        assertFalse(refresh.autoLoadMore());

        await(() -> menu.findViewHolderForAdapterPosition(1) != null);
        View menu1 = menu.findViewHolderForAdapterPosition(1).itemView;
        // Tapping menu 1 switches the list to that menu's goods.
        menu1.performClick();
        // A quick second tap, before the redraw, is dropped.
        menu1.performClick();
        // The second menu's list settles at five rows, so the extra tap did not load anything
        // twice.
        await(() -> count(goods) == 5);
        assertEquals("纯棉短袖T恤", rowText(goods, 2, R.id.tv_title));
        goods.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a goods row opens its detail page, passing its id as goods_id.
        assertEquals("1", detail.getStringExtra("goods_id"));

        // A load-more of the first menu still out when the second menu is tapped is not shown.
        await(() -> menu.findViewHolderForAdapterPosition(0) != null);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Back on the first menu: its twelve rows have loaded and the refresh layout is idle.
        await(() -> count(goods) == 12 && refresh.getState() == RefreshState.None);
        // Holds the server object's monitor while two seconds pass and menu 1 is tapped, so the
        // first menu's load-more is meant to be still out when the menu changes.
        synchronized (server) {
            assertTrue(refresh.autoLoadMore());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            await(() -> menu.findViewHolderForAdapterPosition(1) != null);
            menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        await(() -> count(goods) == 5);
        // After the lock is released, settle gives the late first-menu page time to arrive; the
        // list must still show only the second menu's five rows.
        settle();
        assertEquals(5, count(goods));
        assertEquals("纯棉短袖T恤", rowText(goods, 2, R.id.tv_title));
    }

    @Test
    public void searchKeepsHistoryMostRecentFirstAndOpensTheGoodsList() {
        // With an empty box the button cancels.
        SearchActivity cancel = Robolectric.buildActivity(SearchActivity.class).setup().get();
        cancel.findViewById(R.id.search_button).performClick();
        assertTrue(cancel.isFinishing());
        // Cancelling opens no list.
        assertNull(shadowOf(cancel).getNextStartedActivity());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_edit)).setText("零食");
        search.findViewById(R.id.search_button).performClick();
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("零食", list.getStringExtra("keyword"));
        // A search opens the goods list with the keyword and closes the search page.
        assertTrue(search.isFinishing());

        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_edit)).setText("坚果");
        search.findViewById(R.id.search_button).performClick();
        DataSaver saver = DataSaver.getInstance(RuntimeEnvironment.getApplication());
        // The newest search comes first in the stored history.
        assertEquals(Arrays.asList("坚果", "零食"), saver.getSearchHistory());

        // A chip searches again and moves to the front without a duplicate.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup chips = search.findViewById(R.id.flex_box_layout);
        // The chips are laid out in history order.
        assertEquals("坚果", ((TextView) chips.getChildAt(0)).getText().toString());
        // Chip 1 is "零食", the older entry.
        chips.getChildAt(1).performClick();
        assertEquals("零食", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
        // Searching again moves the term to the front and keeps a single copy of it.
        assertEquals(Arrays.asList("零食", "坚果"), saver.getSearchHistory());

        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.clear_button).performClick();
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.flex_box_layout)).getChildCount());
        // After clearing, the stored history reads as null, not as an empty list.
        assertNull(saver.getSearchHistory());
    }

    @Test
    public void goodsListSortsByPriceBothWaysAndPages() {
        GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // With no extras the list opens at its first page of ten.
        await(() -> count(list) == 10);

        // The first price tap sorts ascending, so the cheapest goods, at 9.90, comes first.
        activity.findViewById(R.id.price_button).performClick();
        await(() -> "厨房湿巾".equals(rowText(list, 0, R.id.tv_good_title)));
        assertEquals("¥ 9.90", rowText(list, 0, R.id.tv_price));
        assertStruckThrough(rowView(list, 0, R.id.tv_origin_price));
        assertEquals("海苔脆片", rowText(list, 1, R.id.tv_good_title));
        // The second page brings the last eight of the eighteen goods, then load-more turns off.
        await(() -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
        await(() -> count(list) == 18);
        // In ascending order the last of the eighteen is the dearest, the same goods that leads
        // after the order is reversed.
        assertEquals("西湖龙井茶", rowText(list, 17, R.id.tv_good_title));
        await(() -> refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());

        activity.findViewById(R.id.price_button).performClick();
        await(() -> "西湖龙井茶".equals(rowText(list, 0, R.id.tv_good_title)));
        assertEquals("¥ 168.00", rowText(list, 0, R.id.tv_price));
        // Reversing the order reloads from the first page, so the list is back to ten rows.
        assertEquals(10, count(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price_arrow_down).getVisibility());
        // The down arrow is shown and the up arrow hidden, marking descending order.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.price_arrow_up).getVisibility());
    }

    @Test
    public void goodsListByKeywordKeepsToMatchesAndShowsEmptyViewWithout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodListActivity.class).putExtra("keyword", "零食");
        GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Three goods match "零食", and the empty view stays hidden.
        await(() -> count(list) == 3);
        assertEquals("零食", ((TextView) activity.findViewById(R.id.tv_keyword)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());

        // The intent is reused with a keyword that matches no goods.
        intent.putExtra("keyword", "无此商品");
        GoodListActivity none = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
        await(() -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // With no matches the empty view shows and the list has no rows.
        assertEquals(0, count(none.findViewById(R.id.recyclerView)));
    }

    private Activity openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goods_id", id);
        Activity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        // Waits both for stock text and for the free-postage tag to show. The second half never
        // becomes true for goods that charge postage, so this helper only suits goods with free
        // postage.
        await(() -> ((TextView) detail.findViewById(R.id.tv_good_stock)).getText().length() > 0
                && detail.findViewById(R.id.bao_you_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsDetailFallsBackToStoreValuesAndPricesExchangeGoodsInCoins() {
        loginSeedUser();
        // No specs: the "默认" spec with the goods' own price and stock; free postage shows the tag.
        Activity plain = openDetail("5");
        assertEquals("默认", text(plain, R.id.tv_spec));
        assertEquals("¥ 168.00", text(plain, R.id.tv_price));
        assertEquals("库存 40", text(plain, R.id.tv_good_stock));
        // Ordinary goods offer "加入购物车".
        assertEquals("加入购物车", text(plain, R.id.add_cart_button));

        Activity exchange = openDetail("101");
        // Goods 101 is an exchange item: it is priced in coins, shows no sales count and offers
        // "直接换购".
        assertEquals("120优币", text(exchange, R.id.tv_price));
        assertEquals("", text(exchange, R.id.tv_sales_count));
        assertEquals("直接换购", text(exchange, R.id.add_cart_button));
    }

    @Test
    public void goodsDetailShowsDefaultSpecAndFavouriteReachesServer() {
        loginSeedUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goods_id", "1");
        Activity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        TextView stock = detail.findViewById(R.id.tv_good_stock);
        // Stock text that is not empty marks the detail as loaded.
        await(() -> stock.getText().length() > 0);

        assertEquals("¥ 59.00", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // With specs present, the first one is shown by default, with its own price and stock.
        assertEquals("S,白色", ((TextView) detail.findViewById(R.id.tv_spec)).getText().toString());
        assertStruckThrough(detail.findViewById(R.id.tv_origin_price));
        assertEquals("库存 20", stock.getText().toString());
        assertEquals("纯棉短袖T恤", ((TextView) detail.findViewById(R.id.tv_good_title)).getText().toString());
        // The detail page shows the user's default address.
        assertEquals("广东省广州市天河区体育西路1号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        // Ten of postage to the default address: no free-postage tag.
        await(() -> ((ViewGroup) detail.findViewById(R.id.comment_layout)).getChildCount() == 5);
        assertEquals(View.GONE, detail.findViewById(R.id.bao_you_view).getVisibility());

        View favourite = detail.findViewById(R.id.favorite_image);
        assertFalse(favourite.isSelected());
        detail.findViewById(R.id.favorite_button).performClick();
        // The heart turns on only after the server call returns, hence the wait.
        await(favourite::isSelected);
        // The server's favourite list now holds goods 1, and the second tap removes it again.
        assertTrue(favourites().contains("1"));
        detail.findViewById(R.id.favorite_button).performClick();
        await(() -> !favourite.isSelected());
        assertFalse(favourites().contains("1"));
    }

    @Test
    public void repliesPageAndOpenTheImageViewerAtTheTappedPicture() {
        // reply_count feeds the title, while good_id chooses whose replies load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodCommentsListActivity.class)
                .putExtra("good_id", "1").putExtra("reply_count", "6");
        Activity activity = Robolectric.buildActivity(GoodCommentsListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        await(() -> count(list) == 6);
        assertEquals("商品评价 (6)", ((TextView) activity.findViewById(R.id.tv_bar_title)).getText().toString());
        // Page 2 is empty: the list keeps its six and load-more turns off.
        await(() -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
        // An empty page 2 turns load-more off and leaves the six rows as they were.
        await(() -> refresh.getState() == RefreshState.None && !refresh.autoLoadMore());
        assertEquals(6, count(list));

        // Called only to scroll row 0 into view and bind it; the text itself is not used.
        rowText(list, 0, R.id.tv_nickname);
        ViewGroup images = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.images_layout);
        assertEquals(2, images.getChildCount());
        // Taps the second of the two pictures.
        images.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertNotNull(viewer);
        assertTrue(viewer.isShowing());
        ViewPager pager = findPager(viewer.getWindow().getDecorView());
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer holds both pictures and opens at the tapped one, index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Depth-first search that returns the first ViewPager found under the view, or null when there
     * is none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
