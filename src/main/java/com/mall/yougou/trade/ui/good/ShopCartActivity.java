/*
 * Shows the shopping cart by placing Tab3Fragment into the content area under a 购物车 title bar.
 */
package com.mall.yougou.trade.ui.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.frag.Tab3Fragment;

/**
 * 购物车
 */
public class ShopCartActivity extends BaseActivity {

    public static void launch(Activity from) {
        Intent intent = new Intent(from, ShopCartActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        switchStatusColor(true);
        setContentView(R.layout.ac_shop_cart);

        initTitleBar("购物车");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, Tab3Fragment.newInstance());
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // transaction may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

}
