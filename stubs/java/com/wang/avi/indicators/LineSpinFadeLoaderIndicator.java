/*
 * Stand-in for AVLoadingIndicatorView's LineSpinFadeLoaderIndicator (com.wang.avi): eight white
 * lines round a circle, the brightest one stepping round every 100 ms.
 */
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wang.avi.Indicator;

public class LineSpinFadeLoaderIndicator extends Indicator {

    private static final int LINES = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, int width, int height, long timeMillis) {
        float radius = Math.min(width, height) / 2f;
        // The colour is always white here, whatever colour the caller wants; in
        // AVLoadingIndicatorView an indicator's colour can be set through its setColor or the
        // view's indicator colour.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(radius / 5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int head = (int) (timeMillis / 100 % LINES);
        for (int i = 0; i < LINES; i++) {
            paint.setAlpha(255 - 200 * ((head - i + LINES) % LINES) / LINES);
            canvas.save();
            canvas.rotate(360f * i / LINES, width / 2f, height / 2f);
            canvas.drawLine(width / 2f, height / 2f - radius * 0.9f, width / 2f, height / 2f - radius * 0.5f, paint);
            canvas.restore();
        }
    }
}
