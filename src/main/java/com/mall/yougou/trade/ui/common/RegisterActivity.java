/*
 * Hosts a three-step registration in one container and keeps the values gathered along the way in
 * the public phone, password and captcha fields, with phone and password set by toStep2 and
 * toStep3. Those fields are written to and read back from the saved instance state so they survive
 * recreation. toLoginPage ends the flow by opening the login screen with the new account filled in
 * and closing this one.
 */
package com.mall.yougou.trade.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep1;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep2;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep3;
import com.mall.yougou.trade.widget.ToastDialog;

public class RegisterActivity extends BaseActivity {

    public static void launch(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_register);
        initTitleBar("注册");

        // After a rotation the fragment manager brings back the step that was showing, and the
        // values gathered so far come back from the saved state.
        if (savedInstanceState == null) {
            toStep1();
        } else {
            phone = savedInstanceState.getString("phone");
            password = savedInstanceState.getString("password");
            captcha = savedInstanceState.getString("captcha");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phone);
        outState.putString("password", password);
        outState.putString("captcha", captcha);
    }

    /**
     * Null until the matching step has been passed; after recreation they hold whatever was saved,
     * including null.
     */
    public String phone, password, captcha;

    public void toStep1() {
        showFragment(false, RegisterStep1.newInstance());
    }

    public void toStep2(String phone) {
        this.phone = phone;
        showFragment(true, RegisterStep2.newInstance());
    }

    public void toStep3(String pas) {
        this.password = pas;
        showFragment(true, RegisterStep3.newInstance());
    }

    /**
     * Only forward moves slide in, and nothing goes on the back stack, so Back leaves registration
     * from any step.
     */
    private void showFragment(boolean slideIn, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (slideIn) {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        ft.replace(R.id.content_layout, fragment);
        ft.commit();
    }

    public void toLoginPage(String phone, String pas) {
        ToastDialog.toast("注册成功，赶紧登录吧");
        // The phone and password go as extras, and LoginActivity prefers them over remembered
        // values.
        LoginActivity.launchWithAccount(self(), phone, pas);
        finish();
    }
}
