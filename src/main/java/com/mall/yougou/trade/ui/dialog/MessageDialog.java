/*
 * Builds a centred, cancelable dialog with a message and two buttons from the message_alert_dialog
 * layout, and exposes setters for the message and button texts. The constructor inflates the views
 * and wires both buttons once. Each button click dismisses the dialog first and then runs
 * whichever listener its setter last stored, so the setters may be called before or after show().
 */
package com.mall.yougou.trade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mall.yougou.trade.R;

public class MessageDialog {

    private Dialog dialog;
    private TextView tv_message;
    private TextView cancel_button;
    private TextView confirm_button;
    /**
     * Kept in fields rather than attached to the buttons, so the click handlers built in the
     * constructor call the latest listener on each tap; a null listener just dismisses.
     */
    private View.OnClickListener cancelListener, confirmListener;
    public void setCancelListener(String btnText, View.OnClickListener cancelListener) {
        cancel_button.setText(btnText);
        this.cancelListener = cancelListener;

    }
    public void setConfirmListener(String btnText, View.OnClickListener confirmListener) {
        confirm_button.setText(btnText);
        this.confirmListener = confirmListener;
    }

    public MessageDialog(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.message_alert_dialog, null);
        dialog = new Dialog(context, R.style.MenuDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        tv_message = contentView.findViewById(R.id.tv_message);
        cancel_button = contentView.findViewById(R.id.cancel_button);
        confirm_button = contentView.findViewById(R.id.confirm_button);

        confirm_button.setOnClickListener(v -> {
            dialog.dismiss();
            if(confirmListener != null) {
                confirmListener.onClick(v);
            }
        });

        cancel_button.setOnClickListener(v -> {
            dialog.dismiss();
            if(cancelListener != null) {
                cancelListener.onClick(v);
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 76% of the screen width: for example, 1080 px becomes 820 px after the int cast
        // truncates 820.8.
        params.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.76f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void show() {
        if(dialog == null)
            return;
        dialog.show();
    }

    public void dismiss() {
        if(dialog == null)
            return;
        dialog.dismiss();
    }
}
