/*
 * Screen opened by launch() with no extras. Its onCreate only runs the BaseActivity setup, so it
 * sets no layout of its own.
 */
package com.mall.yougou.trade.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CustomServiceActivity extends BaseActivity {

    public static void launch(Activity activity){
        Intent intent = new Intent(activity, CustomServiceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
