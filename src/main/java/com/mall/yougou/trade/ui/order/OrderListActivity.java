/*
 * Shows the user's orders as five swipeable pages, one OrderListFragment for each order type,
 * under a hand-built tab row. The ORDER_TYPE constants act both as page indexes and as the type
 * handed to each fragment. Tab buttons move the ViewPager to their constant, and every page
 * change, whether from a swipe or a click, goes through onPageSelected to updateTabLayout to
 * highlight the matching tab. For the highlight to be right, the tab row's children must be in the
 * same order as the constants.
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
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Activity activity, boolean fromNormalOrder) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("from_normal_order", fromNormalOrder);
        activity.startActivity(intent);
    }

    //订单类型 ALL - 全部，PAY - 待支付，DELIVER - 待发货，RECEIVE - 待收货，COMPLETE - 已完成
    public static final int ORDER_TYPE_ALL = 0;
    /**
     * These values are also ViewPager page indexes, so the order 0 to 4 must match both the
     * adapter's pages and the children of tab_layout.
     */
    public static final int ORDER_TYPE_PAY = 1;
    public static final int ORDER_TYPE_DELIVER = 2;
    public static final int ORDER_TYPE_RECEIVE = 3;
    public static final int ORDER_TYPE_COMPLETE = 4;

    private ViewPager view_pager;
    private LinearLayout tab_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_order_list);
        initTitleBar("订单列表");
        initView();
    }

    private void initView() {
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.viewPager);
        // A limit of 5 covers every neighbour of any page among the five, so no fragment's view is
        // torn down while the user switches tabs.
        view_pager.setOffscreenPageLimit(5);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Called both for swipes and for setCurrentItem from onClick, so tab highlighting
                // is handled only here.
                updateTabLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        view_pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        // The starting page is highlighted by hand because setting the adapter does not fire
        // onPageSelected for page 0.
        updateTabLayout(0);
        findViewById(R.id.all_button).setOnClickListener(this);
        findViewById(R.id.pay_button).setOnClickListener(this);
        findViewById(R.id.deliver_button).setOnClickListener(this);
        findViewById(R.id.receive_button).setOnClickListener(this);
        findViewById(R.id.complete_button).setOnClickListener(this);
    }

    private void updateTabLayout(int position) {
        // Each tab is a LinearLayout whose child 0 is the label and child 1 is the indicator; tab
        // index i is compared to the page position.
        for (int i = 0; i < tab_layout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) tab_layout.getChildAt(i);
            View text_view = itemLayout.getChildAt(0);
            View indicator = itemLayout.getChildAt(1);
            text_view.setSelected(i == position);
            indicator.setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_button:
                view_pager.setCurrentItem(ORDER_TYPE_ALL, true);
                break;
            case R.id.pay_button:
                view_pager.setCurrentItem(ORDER_TYPE_PAY, true);
                break;
            case R.id.deliver_button:
                view_pager.setCurrentItem(ORDER_TYPE_DELIVER, true);
                break;
            case R.id.receive_button:
                view_pager.setCurrentItem(ORDER_TYPE_RECEIVE, true);
                break;
            case R.id.complete_button:
                view_pager.setCurrentItem(ORDER_TYPE_COMPLETE, true);
                break;
        }
    }

    /**
     * Builds all five fragments up front and returns the same instances from getItem.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private OrderListFragment[] orderListFragments = null;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            orderListFragments = new OrderListFragment[5];
            for (int i = 0; i < orderListFragments.length; i++) {
                orderListFragments[i] = OrderListFragment.newInstance(getOrderType(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return orderListFragments[position];
        }

        /**
         * Maps a page index to its order type. Indexes 0 to 4 map to themselves, and any other
         * value falls back to ORDER_TYPE_ALL.
         */
        private int getOrderType(int position) {
            switch (position) {
                case ORDER_TYPE_PAY:
                    return ORDER_TYPE_PAY;
                case ORDER_TYPE_DELIVER:
                    return ORDER_TYPE_DELIVER;
                case ORDER_TYPE_RECEIVE:
                    return ORDER_TYPE_RECEIVE;
                case ORDER_TYPE_COMPLETE:
                    return ORDER_TYPE_COMPLETE;
                case ORDER_TYPE_ALL:
                default:
                    return ORDER_TYPE_ALL;
            }
        }

        @Override
        public int getCount() {
            return orderListFragments.length;
        }
    }
}
