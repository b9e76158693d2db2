// Stand-in for the AlertView library (com.bigkoo.alertview): a plain sheet of the given choices
// that tells its listener the position of the one chosen.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

public class AlertView {

    public enum Style { ActionSheet }

    private final AlertDialog dialog;

    private AlertView(Builder builder) {
        // In this stub, cancel only closes the sheet, unlike AlertView, which also calls the
        // listener with position -1.
        dialog = new AlertDialog.Builder(builder.context)
                .setItems(builder.others, (d, which) -> {
                    if (builder.listener != null) {
                        builder.listener.onItemClick(this, which);
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private String cancelText;
        private String[] others = new String[0];
        private OnItemClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        // The sheet is the only style there is.
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
