/*
 * Takes the phone verified in the first step from its arguments, checks that the two new passwords
 * match and sends them to the server. On success it shows a toast and asks ForgetPasActivity to go
 * back to login; the loading dialog is dismissed in onFinish.
 */
package com.mall.yougou.trade.ui.common.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.common.ForgetPasActivity;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasStep2 extends Fragment {

    private EditText password_edit, repassword_edit;
    private TextView next_button;

    /**
     * Empty until handleBundleData runs; with no arguments it stays empty and is sent as the
     * account as is.
     */
    String phone = "";

    /**
     * The phone travels in the arguments bundle under the key phone, which the fragment manager
     * keeps when it recreates the fragment.
     */
    public static ForgetPasStep2 newInstance(String phone) {
        ForgetPasStep2 fragment = new ForgetPasStep2();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_forget_pas_step2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        password_edit = view.findViewById(R.id.password_edit);
        repassword_edit = view.findViewById(R.id.repassword_edit);
        next_button = view.findViewById(R.id.next_button);

        password_edit.addTextChangedListener(textWatcher);
        repassword_edit.addTextChangedListener(textWatcher);
        next_button.setOnClickListener(v -> submit(v));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after the view is set up; phone is only needed when submit
        // runs.
        handleBundleData();
    }

    private void handleBundleData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        phone = bundle.getString("phone");
    }

    private void checkButtonEnable() {
        // Enables submit when both fields are non-empty; whether they match is checked only on
        // tap.
        next_button.setEnabled(password_edit.length() > 0 && repassword_edit.length() > 0);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkButtonEnable();
        }
    };

    private void submit(View view) {
        final String password = password_edit.getText().toString();
        final String rePassword = repassword_edit.getText().toString();
        // A mismatch stops here with a toast, before any dialog or request is made.
        if (!password.equals(rePassword)) {
            ToastDialog.toast("两次密码输入不一致");
            return;
        }
        final AlertDialog dialog = LoadingBarTools.newLoading(getActivity());

        // The request sends the phone as account plus both password fields, including the
        // confirmation.
        Map<String, String> map = new HashMap<>();
        map.put("account", phone);
        map.put("password", password);
        map.put("password_confirm", rePassword);
        ShopApi.forgetPassword(map, new HttpCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastDialog.toast("密码修改成功");
                ForgetPasActivity activity = (ForgetPasActivity) getActivity();
                if (activity != null) {
                    // toLoginActivity calls onBackPressed; since no step was added to the back
                    // stack, that closes the reset screen and returns to whatever opened it.
                    activity.toLoginActivity();
                }
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }
}
