/*
 * Shows after-sale orders on two pages of a ViewPager, each an AfterSaleOrderFragment: page 0
 * built with newInstance(true) and page 1 with newInstance(false). A hand-built tab bar stays in
 * step with the pager both ways. Swiping calls updateTabLayout through onPageSelected, and the two
 * tab buttons move the pager, which in turn updates the tabs.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.frag.AfterSaleOrderFragment;

//售后订单
public class AfterSaleOrderListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout tab_layout;
    private ViewPager view_pager;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AfterSaleOrderListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_after_sale_order_list);
        initTitleBar("售后订单");

        initView();
    }

    private void initView() {
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        // With only two pages, this limit keeps both fragments alive while switching between them.
        view_pager.setOffscreenPageLimit(2);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight on the page that is now showing.
                updateTabLayout(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        view_pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab for page 0 is marked by hand here, because onPageSelected is not called for the
        // starting page.
        updateTabLayout(0);

        findViewById(R.id.progress_button).setOnClickListener(this);
        findViewById(R.id.complete_button).setOnClickListener(this);
    }

    private void updateTabLayout(int index) {
        // Each child of tab_layout must be a LinearLayout. Its first child gets the selected
        // state, and its second child is visible only on the current tab.
        for (int i = 0; i < tab_layout.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) tab_layout.getChildAt(i);
            linearLayout.getChildAt(0).setSelected(i == index);
            linearLayout.getChildAt(1).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.progress_button:
                // Selecting a page here goes through onPageSelected, so the tab bar updates
                // without a direct call.
                view_pager.setCurrentItem(0, true);
                break;

            case R.id.complete_button:
                view_pager.setCurrentItem(1, true);
                break;
        }
    }

    /**
     * Both fragments are created once in the constructor, and getItem always returns those same
     * instances. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
     * resumed state.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private AfterSaleOrderFragment applyingFragment = null;
        private AfterSaleOrderFragment completeFragment = null;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            applyingFragment = AfterSaleOrderFragment.newInstance(true);
            completeFragment = AfterSaleOrderFragment.newInstance(false);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the completed-orders fragment built with
            // newInstance(false).
            return position == 0 ? applyingFragment : completeFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
