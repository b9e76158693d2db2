/*
 * Proves the user controls a registered phone number before the password can be reset. Sending a
 * code first asks the server whether the number is registered and only then asks SMSSDK to text a
 * code; checking the typed code also goes through SMSSDK. The SDK reports both outcomes through
 * smsEventHandler, whose work is posted onto mHandler so dialogs, toasts and the countdown run on
 * the main thread. One loading dialog field spans each request and its SDK callback, and a
 * verified code leads to the activity's toStep2 with the phone.
 */
package com.mall.yougou.trade.ui.common.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CheckPhoneResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.common.ForgetPasActivity;
import com.mall.yougou.trade.widget.LoadingBarTools;
import com.mall.yougou.trade.widget.ToastDialog;

public class ForgetPasStep1 extends Fragment implements View.OnClickListener {

    private EditText phone_edit;
    private EditText sms_edit;
    private View ic_phone_clear;
    private TextView send_sms_button;
    private View next_button;

    public static ForgetPasStep1 newInstance() {
        return new ForgetPasStep1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_forget_pas_step1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phone_edit = view.findViewById(R.id.phone_edit);
        sms_edit = view.findViewById(R.id.sms_edit);
        ic_phone_clear = view.findViewById(R.id.ic_phone_clear);
        send_sms_button = view.findViewById(R.id.send_sms_button);
        next_button = view.findViewById(R.id.next_button);

        phone_edit.addTextChangedListener(textWatcher);
        sms_edit.addTextChangedListener(textWatcher);
        ic_phone_clear.setOnClickListener(this);
        send_sms_button.setOnClickListener(this);
        next_button.setOnClickListener(this);
    }

    /**
     * Created in onActivityCreated on the main thread, so posted work runs there; cleared in
     * onDestroy.
     */
    private Handler mHandler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new Handler();

        // Registered here and unregistered in onDestroy; in between, SDK events reach
        // smsEventHandler.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void checkButtonEnable() {
        // Next is enabled only when both phone and code fields are non-empty; both fields share
        // one watcher.
        next_button.setEnabled(phone_edit.length() > 0 && sms_edit.length() > 0);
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

    private void sendSMS() {
        final String phone = phone_edit.getText().toString();
        // Numbers shorter than 11 characters are ignored without any message or dialog.
        if (phone.length() < 11) {
            return;
        }
        dialog = LoadingBarTools.newLoading(getActivity());
        ShopApi.checkPhoneRegister(phone, new HttpCallback<CheckPhoneResp>() {
            @Override
            public void onSuccess(CheckPhoneResp response) {
                // An is_register value of 0 stops here with a toast; any other value goes on to
                // request the code, leaving the dialog open until the SDK answers.
                if (response.data.is_register == 0) {
                    ToastDialog.toast("手机号码未注册");
                    dialog.dismiss();
                } else {
                    realSendSms(phone);
                }
            }

            @Override
            public void onFailed(CheckPhoneResp response) {
                dialog.dismiss();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Shared by sendSMS and toNext; the SDK callback that follows dismisses it.
     */
    private AlertDialog dialog = null;

    private void realSendSms(String phone) {
        SMSSDK.getVerificationCode("86", phone);
    }

    private void toNext() {
        dialog = LoadingBarTools.newLoading(getActivity());
        String yzm = sms_edit.getText().toString();

        // Only submits; the answer comes later through smsEventHandler, which calls realToNext or
        // shows an error toast.
        SMSSDK.submitVerificationCode("86", phone_edit.getText().toString(), yzm);
    }

    private void realToNext() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        String phone = phone_edit.getText().toString();
        // The activity may be gone by the time the SDK answers, hence the null check.
        ForgetPasActivity activity = (ForgetPasActivity) getActivity();
        if (activity != null) {
            activity.toStep2(phone);
        }
    }

    private void sendSmsSuccess() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        ToastDialog.toast("验证码已发送，请注意查收");
        // Restarts the countdown; the first post runs at once, so the button shows 89 seconds
        // immediately.
        countDownSec = 90;
        send_sms_button.setEnabled(false);
        mHandler.post(smsCountDownRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_phone_clear:
                phone_edit.setText("");
                break;
            case R.id.send_sms_button:
                sendSMS();
                break;
            case R.id.next_button:
                toNext();
                break;
        }
    }

    /**
     * Counts down from 90: each run decrements first, so labels go 89 down to 0 one second apart,
     * and the run that reaches -1 restores the send label and enables the button, about 90 seconds
     * after the code was sent.
     */
    private int countDownSec = 90;

    private Runnable smsCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSec--;
            if (countDownSec < 0) {
                send_sms_button.setText("发送验证码");
                send_sms_button.setEnabled(true);
                return;
            }
            send_sms_button.setText(countDownSec + "秒");
            mHandler.postDelayed(smsCountDownRunnable, 1000);
        }
    };

    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // Work is posted to mHandler rather than done here so that it runs on the main thread.
            Log.e("sms", event + " == " + result + " == " + data.toString());

            // Only the two events below are handled; any other event or result is just logged.
            if (result == SMSSDK.RESULT_COMPLETE) {
                Log.e("sms", " == " + data.toString());
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功
                    mHandler.post(() -> realToNext());
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    mHandler.post(() -> sendSmsSuccess());
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    mHandler.post(() -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastDialog.toast("验证码错误");
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码失败
                    mHandler.post(() -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastDialog.toast("手机号码格式错误");
                    });
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // Dropping pending callbacks stops the countdown from touching views of a destroyed
            // fragment.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
