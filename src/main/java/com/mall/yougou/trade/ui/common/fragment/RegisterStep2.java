/*
 * Second registration step, where the user sets a password. Both password fields share one watcher
 * that enables the next button once each field holds text. A tap on next hides the keyboard and
 * compares the two entries. A mismatch shows a toast and keeps the step open; a match hands the
 * password to the hosting RegisterActivity's toStep3.
 */
package com.mall.yougou.trade.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.ui.common.RegisterActivity;
import com.mall.yougou.trade.widget.ToastDialog;

/**
 * 注册-第二步（设置密码）
 */
public class RegisterStep2 extends Fragment implements View.OnClickListener {

    /**
     * Takes no arguments, so the fragment carries no state of its own; the phone and code from
     * step 1 stay with the activity.
     */
    public static RegisterStep2 newInstance() {
        return new RegisterStep2();
    }

    /**
     * Set in onViewCreated; the watcher and the click handler read them, so neither may run before
     * the view exists.
     */
    private EditText password_edit, repassword_edit;
    private View next_button;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_register_step2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        password_edit = view.findViewById(R.id.password_edit);
        repassword_edit = view.findViewById(R.id.repassword_edit);
        next_button = view.findViewById(R.id.next_button);

        password_edit.addTextChangedListener(textWatcher);
        repassword_edit.addTextChangedListener(textWatcher);
        next_button.setOnClickListener(this);
    }

    /**
     * One instance serves both fields. As a field initializer it exists before onViewCreated
     * attaches it.
     */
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

    /**
     * Until either field changes, the button keeps the enabled state from the layout.
     */
    private void checkButtonEnable() {
        // Checks only that both fields have text; whether they match is left to toNext, so
        // "pass99" and "pass98" still enable the button.
        next_button.setEnabled(password_edit.length() > 0 && repassword_edit.length() > 0);
    }

    private void toNext() {
        String password = password_edit.getText().toString();
        // Exact string comparison, so case and spaces count.
        if (!password.equals(repassword_edit.getText().toString())) {
            ToastDialog.toast("两次密码输入不一致");
            return;
        }
        // Null once the fragment is detached, in which case the tap is dropped; the cast needs the
        // host to be a RegisterActivity.
        RegisterActivity context = (RegisterActivity) getActivity();
        if (null != context) {
            context.toStep3(password);
        }
    }

    @Override
    public void onClick(View view) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs before the switch, so any click closes the keyboard first.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.next_button:
                toNext();
                break;
        }
    }
}
