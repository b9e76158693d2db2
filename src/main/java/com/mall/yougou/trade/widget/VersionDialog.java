/*
 * Update prompt dialog that shows a description with update and optional cancel buttons, and a
 * progress bar that appears once update is pressed. The constructor builds the whole window, and
 * setUpdateListener supplies the action the update button runs. showProgress can be called from
 * any thread because it posts to the Handler created in the constructor.
 */
package com.mall.yougou.trade.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.utils.DensityUtil;

/**
 * 自定义更新弹窗
 */
public class VersionDialog {

    private Dialog dialog;
    private Runnable updateListener;
    private View progress_layout;
    private ProgressBar my_progress;
    private Handler mHandler = null;

    public VersionDialog(Context context, int force, String desc) {
        // The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
        // built on a thread that has one, normally the main thread.
        mHandler = new Handler();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.version_dialog, null);
        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        View cancel_button = dialogView.findViewById(R.id.cancel_button);
        View update_button = dialogView.findViewById(R.id.update_button);
        progress_layout = dialogView.findViewById(R.id.progress_layout);
        my_progress = dialogView.findViewById(R.id.my_progress);
        dialog = new Dialog(context, R.style.BaseDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so with force 1 only code calling dismiss()
        // can remove it.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        tv_content.setText(desc);
        // Only force equal to 1 hides the cancel button; any other value shows it.
        cancel_button.setVisibility(force == 1 ? View.GONE : View.VISIBLE);
        cancel_button.setOnClickListener((View v) -> dialog.dismiss());
        update_button.setOnClickListener((View v) -> {
            // The progress area is revealed before the listener runs, and each further press runs
            // the listener again.
            progress_layout.setVisibility(View.VISIBLE);
            if (updateListener != null) {
                updateListener.run();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: on a 1080-pixel-wide screen the dialog is 810 pixels wide; its height is a
        // fixed 195 dp.
        layoutParams.width = (int) (dm.widthPixels * 0.75F);
        layoutParams.height = DensityUtil.dip2px(context, 195);
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setWindowAnimations(R.style.CommonDialogAnim);
    }

    public void setUpdateListener(Runnable updateListener) {
        this.updateListener = updateListener;
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.show();
    }


    public void showProgress(int progress) {
        // Posted so a background download thread can report progress while the bar is only touched
        // on the Handler's thread.
        mHandler.post(() -> my_progress.setProgress(progress));
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }


}
