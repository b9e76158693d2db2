/*
 * Builds and immediately shows a loading dialog whose layout holds a spinning line indicator and
 * an optional description line, and returns it so the caller can dismiss it later.
 */
package com.mall.yougou.trade.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mall.yougou.trade.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.LineSpinFadeLoaderIndicator;

public class LoadingBarTools {

    /**
     * Same as the two-argument form with no description, so the text view keeps its layout-defined
     * visibility.
     */
    public static AlertDialog newLoading(Context context) {
        return newLoading(context, null);
    }

    /**
     * 使用第三方indicator进行加载进度条
     *
     * @param context Activity
     * @return 加载Dialog
     */
    public static AlertDialog newLoading(Context context, String desc) {
        View loadingView = LayoutInflater.from(context).inflate(R.layout.common_loading_layout, null);
        // Both null and empty descriptions skip this block.
        if (!TextUtils.isEmpty(desc)) {
            TextView tvDesc = loadingView.findViewById(R.id.tv_desc);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }
        AVLoadingIndicatorView avi = loadingView.findViewById(R.id.avi);
        avi.setIndicator(new LineSpinFadeLoaderIndicator());
        // The back key can cancel the dialog, but the setCanceledOnTouchOutside call below stops
        // taps outside it from doing so.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme)
                .setCancelable(true)
                .setView(loadingView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Shown before returning, so callers must not call show() again and are responsible for
        // dismissing it.
        dialog.show();
        return dialog;
    }

}
