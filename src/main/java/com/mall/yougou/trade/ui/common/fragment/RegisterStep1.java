/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, and
 * submits that code for checking before moving on. Sending first asks ShopApi whether the number
 * is already registered, and only then asks SMSSDK to send a code. Submitting hands the code to
 * SMSSDK. SMSSDK reports both results through smsEventHandler, which posts them to mHandler so
 * that realToNext or sendSmsSuccess run on the main thread. The dialog field is shared by these
 * paths, and mHandler and the SMS handler are set up in onActivityCreated and released in
 * onDestroy.
 */
package com.mall.yougou.trade.ui.common.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CheckPhoneResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.common.RegisterActivity;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

/**
 * 注册-第一步（手机号+验证码）
 */
public class RegisterStep1 extends Fragment implements View.OnClickListener {

    public static RegisterStep1 newInstance() {
        return new RegisterStep1();
    }

    /**
     * Loading dialog for the request in progress. Each send or submit replaces it, and the success
     * paths set it back to null so later null checks skip the dismiss.
     */
    private AlertDialog dialog = null;

    private EditText phone_edit, sms_edit;
    private TextView send_sms_button;
    private View ic_phone_clear, next_button;
    private ImageView check_box;

    private Handler mHandler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_register_step1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phone_edit = view.findViewById(R.id.phone_edit);
        sms_edit = view.findViewById(R.id.sms_edit);
        send_sms_button = view.findViewById(R.id.send_sms_button);
        ic_phone_clear = view.findViewById(R.id.ic_phone_clear);
        next_button = view.findViewById(R.id.next_button);
        check_box = view.findViewById(R.id.check_box);

        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the
                // field does not shift when text appears.
                ic_phone_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                checkButtonEnable();
            }
        });
        sms_edit.addTextChangedListener(new TextWatcher() {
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
        });
        next_button.setOnClickListener(this);
        ic_phone_clear.setOnClickListener(this);
        send_sms_button.setOnClickListener(this);
        view.findViewById(R.id.agreement_link).setOnClickListener(this);
        view.findViewById(R.id.check_layout).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Handler() binds to the Looper of the calling thread. Lifecycle callbacks run on the main
        // thread, so the countdown and every runnable posted from the SMS callbacks run there.
        mHandler = new Handler();

        // Registered here and unregistered in onDestroy; in between, each SMSSDK event result
        // reaches smsEventHandler.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void checkButtonEnable() {
        // Only checks that both fields are non-empty. Phone length and agreement acceptance are
        // checked later, in sendSms and toNext.
        next_button.setEnabled(phone_edit.length() > 0 && sms_edit.length() > 0);
    }

    private void sendSms() {
        String phone = phone_edit.getText().toString();
        // Only shorter numbers are rejected: a 10-digit entry fails here, while 11 or more digits
        // go on to the server check.
        if (phone.length() < 11) {
            ToastDialog.toast("请输入正确格式的手机号码");
            return;
        }

        // Shown while the registration check runs; the callback's failure, error and finish paths
        // dismiss it.
        dialog = LoadingBarTools.newLoading(getActivity());

        // 判断是否已有账号存在
        ShopApi.checkPhoneRegister(phone, new HttpCallback<CheckPhoneResp>() {
            @Override
            public void onSuccess(CheckPhoneResp result) {
                // is_register:  0 - 手机号码可用 | 其他 - 手机号码已注册
                int is_register = result.data.is_register;
                // realSendSms returns at once. Whether the code was sent arrives later as
                // EVENT_GET_VERIFICATION_CODE in smsEventHandler.
                if (is_register == 0) {
                    // 手机号码可用，真正的发送验证码
                    realSendSms(phone);
                } else {
                    // 手机号码已注册
                    ToastDialog.toast("手机号码已注册过");
                }
            }

            @Override
            public void onFailed(CheckPhoneResp result) {
                dialog.dismiss();
            }

            @Override
            public void onError(String code, String msg) {
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void realSendSms(String phone) {
        // The fixed code "86" is passed along with the number. Success or failure comes back
        // through smsEventHandler, not from this call.
        SMSSDK.getVerificationCode("86", phone);
    }

    private void toNext() {
        // The agreement box keeps its accepted state in the view's selected flag, which
        // check_layout clicks toggle.
        if (!check_box.isSelected()) {
            ToastDialog.toast("请阅读并同意示例商城协议");
            return;
        }
        // This dialog stays open until smsEventHandler reports the result. It then either calls
        // realToNext or dismisses the dialog with an error toast.
        dialog = LoadingBarTools.newLoading(getActivity());
        String code = sms_edit.getText().toString();
        SMSSDK.submitVerificationCode("86", phone_edit.getText().toString(), code);
    }

    private void realToNext() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        // getActivity can be null if the fragment is detached before the posted result runs; the
        // step change is then skipped.
        RegisterActivity context = (RegisterActivity) getActivity();
        if (null != context) {
            // The verified code goes on to the register request, so the server can check it too.
            context.captcha = sms_edit.getText().toString();
            context.toStep2(phone_edit.getText().toString());
        }
    }

    private void sendSmsSuccess() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        ToastDialog.toast("验证码已发送，请注意查收");
        // Resets the shared counter before the countdown starts; the send button stays disabled
        // until smsCountDownRunnable re-enables it.
        countDownSec = 90;
        send_sms_button.setEnabled(false);
        mHandler.post(smsCountDownRunnable);
    }

    @Override
    public void onClick(View view) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of phone_edit serves every click, since the tapped views share its window.
        imm.hideSoftInputFromWindow(phone_edit.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.agreement_link:
                // 查看注册协议
                CommonWebActivity.launchWithUrl(getActivity(), "示例商城注册协议", "https://www.store.example/api/article/details?id=2");
                break;
            case R.id.check_layout:
                // 切换协议勾选框的选中状态
                check_box.setSelected(!check_box.isSelected());
                break;
            case R.id.ic_phone_clear:
                phone_edit.setText("");
                break;
            case R.id.send_sms_button:
                sendSms();
                break;
            case R.id.next_button:
                toNext();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mHandler is null before onActivityCreated, hence the check. Removing all callbacks stops
        // a running countdown from touching views after destruction.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    private Runnable smsCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 90: the first, immediate run shows 89秒, and each later run comes one
            // second apart down to 0秒. The next run takes the count to -1 and restores the button
            // text and enabled state.
            countDownSec--;
            if (countDownSec >= 0) {
                send_sms_button.setText(countDownSec + "秒");
                mHandler.postDelayed(this, 1000);
            } else {
                send_sms_button.setText("发送验证码");
                send_sms_button.setEnabled(true);
            }
        }
    };

    /**
     * Shared by sendSmsSuccess, which resets it, and smsCountDownRunnable, which counts it down.
     */
    private int countDownSec = 90;

    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // data.toString() runs before the result is checked, so every event is logged,
            // including ones this handler ignores.
            Log.e("sms", event + " == " + result + " == " + data.toString());
            // Each branch posts its view work to mHandler, so it runs on the main thread whatever
            // thread delivered the event.
            if (result == SMSSDK.RESULT_COMPLETE) {
                Log.e("sms", " == " + data.toString());
                // 回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    mHandler.post(() -> {
                        // 验证码校验通过
                        realToNext();
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    mHandler.post(() -> {
                        //验证码已发送到用户手机
                        sendSmsSuccess();
                    });
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                // 操作失败
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // A failed submit only dismisses the dialog and keeps the reference; the next
                    // send or submit replaces it.
                    mHandler.post(() -> {
                        if (null != dialog) dialog.dismiss();
                        ToastDialog.toast("验证码错误");
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // Any send failure from the SDK shows the same format message. The countdown
                    // never started, so the send button stays enabled.
                    mHandler.post(() -> {
                        if (null != dialog) dialog.dismiss();
                        ToastDialog.toast("手机号码格式错误");
                    });
                }
            }
        }
    };
}
