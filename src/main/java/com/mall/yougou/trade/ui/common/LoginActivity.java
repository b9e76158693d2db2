/*
 * Logs a user in by phone and password, then loads the user profile before entering the main
 * screen. The fields are filled either from intent extras or, when the remember option is on, from
 * saved values. Login is two chained requests: toLogin gets a token, and getUserData stores it,
 * fetches user info and only on that success saves the account and opens MainActivity. The loading
 * dialog created in toLogin is handed along the chain and dismissed by whichever callback ends it.
 */
package com.mall.yougou.trade.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.LoginResp;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.BaseActivity;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.utils.UserConstant;
import com.mall.yougou.trade.widget.LoadingBarTools;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extras are read by handleIntentData under the keys phone and password, and when both are
     * non-empty they take priority over remembered values.
     */
    public static void launchWithAccount(Activity context, String phone, String pas) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", pas);
        context.startActivity(intent);
    }

    private EditText edit_phone;
    private EditText edit_password;
    private View ic_phone_clear, login_button;
    private ImageView ic_password_switch, remember_check_box;

    /**
     * Set only from intent extras; null when the activity is started without them.
     */
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchStatusColor(true);
        setContentView(R.layout.ac_user_login);

        // Order matters: the extras must be read before initData checks them, and views must be
        // bound first because setting text fires the watchers that touch ic_phone_clear and
        // login_button.
        handleIntentData();
        initView();
        initData();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
    }

    private void initView() {
        edit_phone = findViewById(R.id.edit_phone);
        edit_password = findViewById(R.id.edit_password);

        ic_phone_clear = findViewById(R.id.ic_phone_clear);
        login_button = findViewById(R.id.login_button);
        ic_password_switch = findViewById(R.id.ic_password_switch);
        remember_check_box = findViewById(R.id.remember_check_box);

        edit_phone.addTextChangedListener(phoneTextWatcher);
        edit_password.addTextChangedListener(pasTextWatcher);

        ic_phone_clear.setOnClickListener(this);
        login_button.setOnClickListener(this);
        ic_password_switch.setOnClickListener(this);
        findViewById(R.id.remember_button).setOnClickListener(this);
        findViewById(R.id.forget_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    private void initData() {
        // Both extras must be non-empty to prefill from them; in that case the remember box is not
        // set here and saved values are not read.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            edit_phone.setText(phone);
            edit_password.setText(password);
        } else {
            boolean accountRemember = DataSaver.getInstance(getApplicationContext()).getAccountRemember();
            Log.e("initData", accountRemember + " == " + DataSaver.getInstance(getApplicationContext()).getLastPhone());
            remember_check_box.setSelected(accountRemember);
            // With remember on, the last phone and password are restored; the password may be
            // empty because getUserData saves an empty string when remember was off at login.
            if (accountRemember) {
                edit_phone.setText(DataSaver.getInstance(getApplicationContext()).getLastPhone());
                edit_password.setText(DataSaver.getInstance(getApplicationContext()).getLastPassword());
            }
        }
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is hidden but keeps its space while the phone field is empty.
            ic_phone_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            checkLoginButtonEnable();
        }
    };

    TextWatcher pasTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkLoginButtonEnable();
        }
    };

    /**
     * Both watchers call this, so the login button is enabled only while both fields hold at least
     * one character.
     */
    private void checkLoginButtonEnable() {
        boolean hasPhone = edit_phone.length() > 0;
        boolean hasPassword = edit_password.length() > 0;

        login_button.setEnabled(hasPhone && hasPassword);
    }

    /**
     * Reads the fields at tap time and opens a loading dialog; on error or failure the dialog is
     * dismissed here, on success it passes to getUserData.
     */
    private void toLogin() {
        final String phone = edit_phone.getText().toString();
        final String password = edit_password.getText().toString();
        final AlertDialog dialog = LoadingBarTools.newLoading(self());
        ShopApi.login(phone, password, new HttpCallback<LoginResp>() {
            @Override
            public void onSuccess(LoginResp response) {
                // The token is saved right away, before the profile is fetched; getUserData clears
                // it again if that fetch does not succeed.
                DataSaver.getInstance(getApplicationContext()).saveUserToken(response.data.token);
                getUserData(dialog, response.data.token, phone, password);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dialog.dismiss();
            }

            @Override
            public void onFailed(LoginResp response) {
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * The token is put in the static UserConstant.userToken before the request is issued, and both
     * it and the saved token are reset to an empty string on error or failure, so a half-finished
     * login leaves no token behind.
     */
    private void getUserData(final AlertDialog dialog, String token, final String accountPhone, final String accountPassword) {
        UserConstant.userToken = token;
        ShopApi.getUserInfo(new HttpCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp response) {
                // The remember box is read when the profile arrives, not when login was tapped.
                boolean isSaveAccountPas = remember_check_box.isSelected();

                DataSaver.getInstance(getApplicationContext()).saveUserToken(token);
                DataSaver.getInstance(getApplicationContext()).saveLastPhone(accountPhone);
                // The phone is always stored; the password only when remember is selected,
                // otherwise an empty string replaces any earlier one.
                DataSaver.getInstance(getApplicationContext()).saveLastPassword(isSaveAccountPas ? accountPassword : "");
                DataSaver.getInstance(getApplicationContext()).saveUserInfo(response.data);

                MainActivity.launch(self());
                // Finishing removes the login screen so Back from the main screen does not return
                // here.
                finish();

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UserConstant.userToken = "";
                DataSaver.getInstance(getApplicationContext()).saveUserToken("");
            }

            @Override
            public void onFailed(UserInfoResp response) {
                UserConstant.userToken = "";
                DataSaver.getInstance(getApplicationContext()).saveUserToken("");
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides the keyboard for both fields before leaving the screen or starting a request.
     */
    private void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(edit_password.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_phone_clear:
                edit_phone.setText("");
                break;
            case R.id.ic_password_switch:
                ic_password_switch.setSelected(!ic_password_switch.isSelected());
                if (ic_password_switch.isSelected()) {
                    // Selected means masked, unselected means plain text.
                    edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                edit_password.setSelection(edit_password.length());
                break;
            case R.id.forget_button:
                hideInput();
                ForgetPasActivity.launch(self());
                break;
            case R.id.remember_button:
                remember_check_box.setSelected(!remember_check_box.isSelected());
                // The remember choice is saved at once, whether or not a login follows.
                DataSaver.getInstance(getApplicationContext()).saveAccountRemember(remember_check_box.isSelected());
                break;
            case R.id.login_button:
                hideInput();
                toLogin();
                break;
            case R.id.register_button:
                hideInput();
                RegisterActivity.launch(self());
                break;
        }
    }
}
