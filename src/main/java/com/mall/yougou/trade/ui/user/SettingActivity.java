/*
 * Settings screen that routes its row taps through one onClick switch: clearing cache, logging
 * out, and opening the about and privacy pages in CommonWebActivity. Logout asks for confirmation,
 * then clears the token and user info, closes other activities and opens the login screen.
 */
package com.mall.yougou.trade.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.common.LoginActivity;
import com.mall.yougou.trade.ui.dialog.MessageDialog;
import com.mall.yougou.trade.utils.AppManager;
import com.mall.yougou.trade.utils.UserConstant;
import com.mall.yougou.trade.widget.ToastDialog;

//设置
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_setting);
        initTitleBar("设置");
        initView();
    }

    private void initView() {
        findViewById(R.id.about_us_button).setOnClickListener(this);
        findViewById(R.id.version_button).setOnClickListener(this);
        findViewById(R.id.clear_cache_button).setOnClickListener(this);
        findViewById(R.id.logout_button).setOnClickListener(this);
        findViewById(R.id.privacy_button).setOnClickListener(this);
    }

    private void clearCache() {
        ToastDialog.toast("缓存已清除");
    }

    private void toLogout() {
        MessageDialog dialog = new MessageDialog(self());
        dialog.setMessage("确认退出登录？");
        dialog.setCancelListener("取消", v -> {
        });
        dialog.setConfirmListener("退出登录", v -> {
            // The token is cleared both in the in-memory UserConstant field and in DataSaver, and
            // the saved user info is set to null.
            UserConstant.userToken = "";
            DataSaver.getInstance(getApplicationContext()).saveUserToken("");
            DataSaver.getInstance(getApplicationContext()).saveUserInfo(null);

            //退出其他activity
            AppManager.getInstance().removeAllExceptOne(self());

            // This activity was passed as the one to keep in the AppManager call above. It
            // launches login and then finishes itself.
            LoginActivity.launch(self());
            finish();
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cache_button:
                clearCache();
                break;

            case R.id.logout_button:
                toLogout();
                break;

            case R.id.about_us_button:
                // Opens the about page in the in-app web screen with its title.
                CommonWebActivity.launchWithUrl(self(), "关于我们", "https://www.store.example/api/article/details?id=1");
                break;

            case R.id.privacy_button:
                CommonWebActivity.launchWithUrl(SettingActivity.this, "隐私政策", "https://www.store.example/privacy.html");
                break;
        }
    }
}
