/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), which no served registry has: a view that
 * draws the given Indicator and keeps it turning while the view is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null) return;
        indicator.draw(canvas, getWidth(), getHeight(), getDrawingTime());
        postInvalidateOnAnimation();
    }
}
