/*
 * Stand-in for AVLoadingIndicatorView's indicator base (com.wang.avi): draws one frame at a time.
 */
package com.wang.avi;

import android.graphics.Canvas;

public abstract class Indicator {

    public abstract void draw(Canvas canvas, int width, int height, long timeMillis);
}
