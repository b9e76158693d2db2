/*
 * Shows exchange orders in four swipeable pages, one OrderListFragment per order type, under a row
 * of tabs that follows the current page. Tapping a tab button moves the ViewPager. Each page
 * change, whether from a swipe or a tap, calls updateTabLayout to restyle the tab row. The tab
 * row's children must be in the same order as the adapter's pages, because child i is highlighted
 * for page i.
 */
package com.mall.yougou.trade.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.frag.OrderListFragment;

/**
 * 换购订单列表
 */
public class ExchangeOrderListActivity extends BaseActivity implements View.OnClickListener {

    /** 所有换购订单类型 */
    public final static int EXCHANGE_ORDER_TYPE_ALL = 0;
    /** 换购待发货类型 */
    public final static int EXCHANGE_ORDER_TYPE_DELIVER = 2;
    /** 换购待收货类型 */
    public final static int EXCHANGE_ORDER_TYPE_RECEIVE = 3;
    /** 换购已完成类型 */
    public final static int EXCHANGE_ORDER_TYPE_COMPLETE = 4;

    /**
     * Starts the screen with no extras, since each page's order type comes from its position.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ExchangeOrderListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Row whose i-th child is a LinearLayout for page i: its first child gets the selected state
     * and its second child is shown only while page i is current.
     */
    private LinearLayout tab_layout;
    private ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_exchange_order_list);

        initTitleBar("换购订单");
        initView();
    }

    private void initView() {
        // 初始化选择tab的控件
        tab_layout = findViewById(R.id.tab_layout);

        view_pager = findViewById(R.id.viewPager);
        // Keep up to four pages on each side alive, so all four adapter pages stay attached once
        // created and keep their loaded lists.
        view_pager.setOffscreenPageLimit(4);
        // This listener is the only place that keeps the tabs in step after the first page, so
        // both swipes and setCurrentItem calls from onClick pass through it.
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(pagerAdapter);
        // Highlights the first tab directly so the row matches the pager's starting page before
        // any page change has been reported.
        updateTabLayout(0);

        findViewById(R.id.all_button).setOnClickListener(this);
        findViewById(R.id.deliver_button).setOnClickListener(this);
        findViewById(R.id.receive_button).setOnClickListener(this);
        findViewById(R.id.complete_button).setOnClickListener(this);
    }

    /**
     * Loops over every child of the tab row, so exactly one item is highlighted: for index 2,
     * child 2's first view is selected and its second view shown, while children 0, 1 and 3 are
     * deselected and their second views set to GONE. Each child must be a LinearLayout with at
     * least two children, or the cast or getChildAt call fails.
     */
    private void updateTabLayout(int index) {
        for (int i = 0; i < tab_layout.getChildCount(); i++) {
            LinearLayout item = (LinearLayout)tab_layout.getChildAt(i);
            item.getChildAt(0).setSelected(i == index);
            item.getChildAt(1).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Button order maps to pages 0–3, the same order getOrderType uses. The smooth scroll then
        // triggers onPageSelected, which updates the tabs.
        switch (v.getId()) {
            case R.id.all_button:
                view_pager.setCurrentItem(0, true);
                break;
            case R.id.deliver_button:
                view_pager.setCurrentItem(1, true);
                break;
            case R.id.receive_button:
                view_pager.setCurrentItem(2, true);
                break;
            case R.id.complete_button:
                view_pager.setCurrentItem(3, true);
                break;
        }
    }

    /********************************************************
     * ViewPager Adapter
     *******************************************************/

    static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * All four fragments are created up front and kept for the adapter's lifetime, so getItem
         * hands back the same instance for a position each time.
         */
        private OrderListFragment[] orderListFragments = null;

        public ViewPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed. The other attached pages stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            orderListFragments = new OrderListFragment[4];
            for (int i = 0; i < orderListFragments.length; i++) {
                // Page i gets its type from getOrderType, for example page 1 gets
                // EXCHANGE_ORDER_TYPE_DELIVER (2).
                orderListFragments[i] = OrderListFragment.newInstance(getOrderType(i), true);
            }
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions are bounded by getCount, so pos is always 0–3 and within the array.
            return orderListFragments[pos];
        }

        /**
         * 根据位置获取订单类型
         */
        private int getOrderType(int pos) {
            int orderType = 0;
            // Positions outside 0–3 fall through to type 0, the same value as
            // EXCHANGE_ORDER_TYPE_ALL.
            switch (pos) {
                case 0:
                    orderType = EXCHANGE_ORDER_TYPE_ALL;
                    break;
                case 1:
                    orderType = EXCHANGE_ORDER_TYPE_DELIVER;
                    break;
                case 2:
                    orderType = EXCHANGE_ORDER_TYPE_RECEIVE;
                    break;
                case 3:
                    orderType = EXCHANGE_ORDER_TYPE_COMPLETE;
                    break;
                default:
                    break;
            }
            return orderType;
        }

        @Override
        public int getCount() {
            // Must equal the fragment array length and the number of tab buttons.
            return 4;
        }
    }
}
