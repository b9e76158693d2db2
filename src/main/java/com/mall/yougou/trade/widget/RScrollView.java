/*
 * ScrollView that reports each change of its vertical scroll offset to one optional listener.
 */
package com.mall.yougou.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RScrollView extends ScrollView {

    /**
     * Only one listener is held; a later set replaces it and null turns reporting off.
     */
    private OnScrollChangeListener listener;

    public RScrollView(Context context) {
        super(context);
    }

    public RScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads rather than replaces View's own setter, since the parameter is this class's nested
     * interface; only a listener set here receives onScroll.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public OnScrollChangeListener getScrollChangeListener() {
        return this.listener;
    }

    /**
     * 监听滑动接口
     */
    public interface OnScrollChangeListener {
        void onScroll(int y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Passes only the new vertical offset in pixels; the horizontal and old values are
            // dropped.
            listener.onScroll(t);
        }
    }
}
