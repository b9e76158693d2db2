/*
 * Hosts the two-step password reset: onCreate shows the first step, which calls toStep2 with the
 * verified phone, and the second step calls toLoginActivity once the new password is accepted.
 * Steps replace each other in one container and none is added to the back stack, so Back leaves
 * the whole screen.
 */
package com.mall.yougou.trade.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.common.fragment.ForgetPasStep1;
import com.mall.yougou.trade.ui.common.fragment.ForgetPasStep2;

public class ForgetPasActivity extends BaseActivity {

    public static void launch(Activity context) {
        Intent intent = new Intent(context, ForgetPasActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_forget_pas);
        initTitleBar("忘记密码");

        // After a rotation the fragment manager brings back the step that was showing.
        if (savedInstanceState == null) {
            toStep1();
        }
    }

    public void toStep1() {
        showFragment(false, ForgetPasStep1.newInstance());
    }

    public void toStep2(String phone) {
        showFragment(true, ForgetPasStep2.newInstance(phone));
    }

    /**
     * Swaps the fragment in content_layout; the slide animation is used only when moving forward,
     * so the first step appears without one.
     */
    private void showFragment(boolean slideIn, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (slideIn) {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        ft.replace(R.id.content_layout, fragment);
        ft.commit();
    }

    public void toLoginActivity() {
        onBackPressed();
    }
}
