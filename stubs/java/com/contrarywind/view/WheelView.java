// Stand-in for the Android-PickerView WheelView library (com.contrarywind.view.WheelView): a
// vertical wheel of adapter items; dragging turns it (or taps pick a row) and, when the finger
// lifts on another item, the listener is told the new index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    public enum DividerType { FILL }

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int visibleCount = 7;
    private int currentItem;
    private float textSizePx;
    private int colorCenter = Color.BLACK, colorOut = Color.GRAY, dividerColor = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY, lastY, offsetY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** An even count is raised by one so that one row sits in the middle. */
    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setDividerType(DividerType type) {
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        colorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        colorOut = color;
        invalidate();
    }

    /** Labels are not supported, so there is no label to place. */
    public void isCenterLabel(boolean center) {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** A new adapter starts at its first item; the listener is not told. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    /** Shows that item in the middle; the listener is not told. */
    public void setCurrentItem(int item) {
        currentItem = item;
        offsetY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textSizePx * 2.2f;
    }

    /** The index that many rows from the current one, or -1 past either end of a non-cyclic wheel. */
    private int indexAt(int rows) {
        int n = count();
        if (n == 0) return -1;
        int i = currentItem + rows;
        if (cyclic) return ((i % n) + n) % n;
        return i < 0 || i >= n ? -1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * visibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        paint.setTextSize(textSizePx);
        int half = visibleCount / 2 + 1;
        int shift = Math.round(offsetY / h);
        for (int row = -half; row <= half; row++) {
            int index = indexAt(row - shift);
            if (index < 0) continue;
            float y = centerY + (row - shift) * h + offsetY;
            paint.setColor(Math.abs(y - centerY) < h / 2 ? colorCenter : colorOut);
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y + textSizePx / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag moves by the rows dragged past; a tap brings the tapped row to the middle.
                int rows = dragged ? -Math.round(offsetY / itemHeight())
                        : event.getActionMasked() == MotionEvent.ACTION_CANCEL ? 0
                        : Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                offsetY = 0;
                int target = cyclic ? indexAt(rows) : Math.max(0, Math.min(count() - 1, currentItem + rows));
                invalidate();
                if (target != currentItem) {
                    currentItem = target;
                    if (listener != null) listener.onItemSelected(currentItem);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
