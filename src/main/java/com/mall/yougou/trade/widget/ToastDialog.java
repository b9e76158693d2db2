/*
 * Shows a short toast centred on screen that uses the toast_ui layout with white message text, and
 * does nothing when the application context is unavailable.
 */
package com.mall.yougou.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mall.yougou.trade.BaseApplication;
import com.mall.yougou.trade.R;

/**
 * 美化Toast
 */
public class ToastDialog {

    public static void toast(String content) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // The custom view replaces the default one, so the text is set on its own TextView rather
        // than relying on makeText.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_ui, null);
        TextView tv = view.findViewById(R.id.tv_toast_msg);
        tv.setText(content);
        tv.setTextColor(Color.WHITE);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Zero offsets place the toast exactly at the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
