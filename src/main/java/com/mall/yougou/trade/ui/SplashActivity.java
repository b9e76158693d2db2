/*
 * Launch screen that, on the first start, shows a privacy prompt before anything else, then waits
 * three seconds or until skip is pressed before opening the login screen or MainActivity depending
 * on whether a user token is saved. When a token exists it also refreshes the stored user info in
 * the background. The delayed jump is one Runnable field, so the skip button and onDestroy cancel
 * the same posted callback. It extends plain Activity, so it carries its own status bar helpers.
 */
package com.mall.yougou.trade.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.dialog.YinsiDialog;
import com.mall.yougou.trade.ui.common.LoginActivity;

public class SplashActivity extends Activity {
    /**
     * Null until onCreate runs.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        switchStatusColor(true);
        setContentView(R.layout.ac_splash);
        mHandler = new Handler();

        // On the first start the privacy prompt comes first: confirm records it and goes on,
        // cancel closes the app.
        DataSaver saver = DataSaver.getInstance(getApplicationContext());
        if (saver.getFirst()) {
            YinsiDialog dialog = new YinsiDialog(this);
            // The privacy link opens the policy page in the app's own web screen.
            dialog.setYinsiClickListener(() -> CommonWebActivity.launchWithUrl(this, "隐私政策", "https://www.store.example/privacy.html"));
            dialog.setCancelListener("不同意", v -> finish());
            dialog.setConfirmListener("同意", v -> {
                saver.saveFirst(false);
                doBusiness();
            });
            dialog.show();
        } else {
            doBusiness();
        }
    }

    private void doBusiness() {
        String oldToken = DataSaver.getInstance(getApplicationContext()).getUserToken();
        // Scheduled before the user info request, so a slow network never delays the jump.
        mHandler.postDelayed(jumpToMain, 3000);
        if (!TextUtils.isEmpty(oldToken)) {
            ShopApi.getUserInfo(new HttpCallback<UserInfoResp>() {
                @Override
                public void onSuccess(UserInfoResp resp) {
                    // Only updates stored info; the destination depends on the token alone, so a
                    // late reply does not change it.
                    DataSaver.getInstance(getApplicationContext()).saveUserInfo(resp.data);
                }
            });
        }
        findViewById(R.id.skip_button).setOnClickListener(view -> {
            // Removing the pending jump first keeps the next screen from being launched twice.
            mHandler.removeCallbacks(jumpToMain);
            jumpToMain();
        });
    }

    /**
     * Kept as one field so the same instance can be removed from mHandler.
     */
    Runnable jumpToMain = new Runnable() {
        @Override
        public void run() {
            jumpToMain();
        }
    };

    private void jumpToMain() {
        // Reads the token again at jump time rather than reusing the one read in doBusiness.
        String userToken = DataSaver.getInstance(getApplicationContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            LoginActivity.launch(this);
        } else {
            MainActivity.launch(this);
        }
        // Finishing keeps back navigation from returning to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler is set in onCreate, so it is not null here.
        mHandler.removeCallbacks(jumpToMain);
    }

    public void transparentStatusBar() {
        transparentStatusBar(Color.TRANSPARENT);
    }


    public void transparentStatusBar(int color) {
        // Enables bar background drawing and clears the translucent flag so the chosen color is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
        } else {//5.0以下
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏字体颜色
     *
     * @param isDark 是否深色字体
     */
    public void switchStatusColor(boolean isDark) {
        View decorView = getWindow().getDecorView();
        if (isDark) {
            // setSystemUiVisibility replaces all earlier flags, so each branch sets its full
            // combination.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//设置状态栏字体颜色为深色
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置状态栏字体颜色为浅色
        }
    }
}
