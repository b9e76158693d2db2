/*
 * Adjusts how an AppBarLayout reacts to flings from a nested scrolling child in a
 * CoordinatorLayout. onNestedPreScroll records in isPositive whether the latest pre-scroll step
 * had positive dy. onNestedFling later reads it to flip the fling velocity's sign when the two
 * disagree. For a RecyclerView target with negative velocity, it recomputes the consumed flag
 * passed to the superclass from how far down the list is.
 */
package com.mall.yougou.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Adapter position that the first visible row must exceed for a negative-velocity RecyclerView
     * fling to be reported as consumed.
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    private boolean isPositive;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Example: a last pre-scroll dy of 12 sets isPositive to true, so a fling with velocityY
        // -800 is handed on as +800, matching the last drag direction.
        boolean isNeg = (velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive);

        // 判断速度的方向
        velocityY = isNeg ? -velocityY : velocityY;

        // 如果是recycler需要自己处理
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // A first visible row at adapter position 5 gives true and one at position 2 gives
            // false; the caller's own consumed value is replaced either way.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Read by the next onNestedFling, so it always reflects the most recent pre-scroll step.
        isPositive = dy > 0;

    }

}
