/*
 * Builds a modal dialog that shows a message with one tappable link span, plus a cancel and a
 * confirm button, sized to a share of the screen width and centered. The constructor inflates the
 * layout, finds the views and wires the buttons. The setters put text on a button at once but
 * store callbacks in fields that are read only at click time, so they can be called before or
 * after show(). Each button dismisses the dialog first and then calls its stored listener, if one
 * is set.
 */
package com.mall.yougou.trade.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mall.yougou.trade.R;

public class YinsiDialog {

    private Dialog dialog;

    private TextView tv_message;
    private TextView cancel_button;
    private TextView confirm_button;

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private Runnable yinsiClickListener;

    /**
     * Relies on the views found in the constructor; a null listener leaves the button only closing
     * the dialog.
     */
    public void setCancelListener(String text, View.OnClickListener listener) {
        cancel_button.setText(text);
        this.cancelListener = listener;
    }

    public void setConfirmListener(String text, View.OnClickListener listener) {
        confirm_button.setText(text);
        this.confirmListener = listener;
    }

    public void setYinsiClickListener(Runnable yinsiClickListener) {
        this.yinsiClickListener = yinsiClickListener;
    }

    public YinsiDialog(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.yinsi_alert_dialog, null); //获取弹出框的布局
        dialog = new Dialog(context, R.style.MenuDialogStyle);//初始化Dialog
        // Neither the back key nor a tap outside closes the dialog, so it ends only through the
        // two buttons or dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(rootView);
        tv_message = rootView.findViewById(R.id.tv_message);
        cancel_button = rootView.findViewById(R.id.cancel_button);
        confirm_button = rootView.findViewById(R.id.confirm_button);

        // characters 80..86 of the text form the clickable privacy link
        SpannableStringBuilder builder = new SpannableStringBuilder( context.getString(R.string.yin_si) );
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The Runnable is read when the link is tapped, so setYinsiClickListener must have
                // been called before then.
                yinsiClickListener.run();
            }
        };
        // End 86 is exclusive, so the link covers six characters; the string must be at least 86
        // characters long or setSpan throws.
        builder.setSpan(clickSpan, 80, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_message.setText(builder);
        // Without LinkMovementMethod, taps on the text never reach the span's onClick.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());

        confirm_button.setOnClickListener(v -> {
            dialog.dismiss();
            if(confirmListener != null){
                confirmListener.onClick(v);
            }
        });

        cancel_button.setOnClickListener(v -> {
            dialog.dismiss();
            if(cancelListener != null){
                cancelListener.onClick(v);
            }
        });


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is 76% of the screen width, cast down; a 1080px-wide screen gives 820px.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.76f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void show() {
        if (null == dialog) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        if (null == dialog) {
            return;
        }
        dialog.dismiss();
    }
}
