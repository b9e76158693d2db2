/*
 * Gives RecyclerView rows swipe-left-to-reveal: a row's R.id.item_view is translated left by up to
 * the configured width, following the finger, then snapping open or shut. onInterceptTouchEvent
 * and onTouchEvent both feed handleTouchEvent. Its ACTION_DOWN picks the touched row and swipe
 * view, ACTION_MOVE drags once the gesture is clearly horizontal, and ACTION_UP or ACTION_CANCEL
 * animates to the final position. swipeView, lastSwipeView and lastTouchView carry state between
 * events, so touching another row or empty space closes the open one. No drag starts while the
 * list scrolls.
 */
package com.mall.yougou.trade.widget;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.mall.yougou.trade.R;

/**
 * Swipe-left reveal for rows that contain R.id.item_view. Each instance remembers its own list's
 * last touched and last opened rows.
 */
public class RecyclerViewSlideLeftListener implements RecyclerView.OnItemTouchListener {

    /**
     * Width in pixels of the fully open position; an open row sits at translationX
     * -SLIDE_MAX_DISTANCE.
     */
    private int SLIDE_MAX_DISTANCE = 0;

    /**
     * Duration in milliseconds used by every open and close animation.
     */
    private long ANIMATION_STANDARD = 300;

    /**
     * 最后点击的view
     */
    private View lastTouchView;


    /**
     * 最后滑动的view
     */
    private View lastSwipeView;

    /**
     * 抬起时状态
     */
    private Animation state;

    /**
     * 判断滑动方向
     */
    private int mSwipingSlop;

    /**
     * 原点
     */
    private float touchedX;

    /**
     * Raw screen coordinates of the ACTION_DOWN; each MOVE measures deltaX and deltaY from here,
     * not from the previous event.
     */
    private float touchedY;

    /**
     * Raw X of the last handled event, which gives each MOVE its direction.
     */
    private float lastRawX;


    /**
     * System touch slop in pixels: a horizontal move must exceed it before a drag starts, and it
     * is subtracted from the drag so the row does not jump by that amount.
     */
    private int touchSlop;


    private enum Animation {
        //打开状态
        OPEN,

        //关闭状态
        CLOSE
    }


    //recyclerview
    private RecyclerView recyclerView;

    //recyclerview是否处于滑动状态
    private boolean recyclerViewScrolling = false;

    /**
     * True from the move that qualifies as a horizontal drag until UP or CANCEL; while true, MOVE
     * events are consumed.
     */
    private boolean isFgSwiping;

    /**
     * The touched row's R.id.item_view chosen on ACTION_DOWN, or null when the touch missed it;
     * MOVE, UP and animateFG do nothing while it is null.
     */
    private View swipeView;

    /**
     * 构建方法
     *
     * @param recyclerView  需要关联的recyclerview
     * @param maxSlideWidth 最大滑动距离
     */
    public RecyclerViewSlideLeftListener(RecyclerView recyclerView, int maxSlideWidth) {
        state = Animation.CLOSE;

        this.recyclerView = recyclerView;
        //滑动状态监听
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                // Any non-idle state, dragging or settling, makes handleTouchEvent ignore events,
                // so a list scroll and a row swipe never run together.
                recyclerViewScrolling = state != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

            }
        });

        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();

        SLIDE_MAX_DISTANCE = maxSlideWidth;
    }

    /**
     * 拦截处理touch事件,触摸点不在任何子view上时关闭最后一个处于打开状态的快捷菜单
     *
     * @param rv 父容器
     * @param e  滑动事件
     * @return 正在横向滑动快捷菜单时返回true，进行自己处理；其他情况返回false
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Requested on every intercepted event so an enclosing scrolling parent cannot take the
        // gesture from the list.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        // A touch on empty list area closes the open row and leaves the event to the RecyclerView.
        if (rv.findChildViewUnder(e.getX(), e.getY()) == null) {
            closeLastView(ANIMATION_STANDARD);
            return false;
        }

        // Returning true once a horizontal drag starts makes the RecyclerView intercept, and the
        // rest of the gesture then arrives through onTouchEvent.
        return handleTouchEvent(e);

    }

    /**
     * Closes whichever row was left open and forgets the last touched row, for use outside the
     * touch flow.
     */
    public void resetState(){
        closeLastView(ANIMATION_STANDARD);
    }

    /**
     * 处理各类触摸事件,用以实现快捷菜单
     *
     * @param event 触摸事件
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        handleTouchEvent(event);
    }

    /**
     * 处理各类触摸事件,用以实现快捷菜单
     *
     * @param event 触摸事件
     */
    private boolean handleTouchEvent(MotionEvent event) {
        if (recyclerViewScrolling) {
            return false;
        }
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                touchedX = event.getRawX();
                touchedY = event.getRawY();
                lastRawX = touchedX;

                // 触摸view
                View view = null;
                Rect rect = new Rect();
                // 获得全部子view
                int childCount = recyclerView.getChildCount();
                // 当前触摸区域
                int[] recyclerViewCoords = new int[2];
                // X,Y = recyclerViewCoords[0],recyclerViewCoords[1]
                recyclerView.getLocationOnScreen(recyclerViewCoords);
                // Raw coordinates minus the list's screen position give list-relative coordinates,
                // the same space getHitRect reports children in.
                int x = (int) event.getRawX() - recyclerViewCoords[0];
                int y = (int) event.getRawY() - recyclerViewCoords[1];

                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        // find touch view
                        view = child;
                        break;
                    }
                }
                if (view == null) {
                    return false;
                }

                // 触摸了另一个子view时关闭上一个
                if (lastTouchView != null && lastTouchView != view) {
                    // Touching a different row closes the previously opened one before the new row
                    // becomes lastTouchView.
                    closeLastView(ANIMATION_STANDARD);
                }
                lastTouchView = view;

                //有swipview的才处理
                swipeView = view.findViewById(R.id.item_view);
                if (swipeView == null) {
                    return false;
                }

                int touchedX = (int) event.getRawX();
                int touchedY = (int) event.getRawY();

                Rect hitRect = new Rect();

                // Compared in screen coordinates, so a touch on the row but outside its item_view
                // area does not arm a swipe.
                swipeView.getGlobalVisibleRect(hitRect);

                // 只有触摸区域在swipeCtrl所占空间才能生效
                if (!hitRect.contains(touchedX, touchedY)) {
                    swipeView = null;
                    return false;
                }

                // DOWN is never consumed, so row clicks and list scrolling still begin normally.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (swipeView == null) {
                    return false;
                }
                // The open threshold uses integer division: with SLIDE_MAX_DISTANCE 200 it is
                // -132, so a release at -150 animates open to -200 and a release at -100 animates
                // closed to 0.
                isFgSwiping = false;
                // 若当前滑动距离超过2/3,则打开,否则恢复原状
                if (swipeView.getTranslationX() <= (-SLIDE_MAX_DISTANCE / 3 * 2)) {
                    // Remembered so a later touch on another row or on empty space can close it.
                    animateFG(Animation.OPEN, ANIMATION_STANDARD);
                    lastSwipeView = swipeView;
                } else {
                    animateFG(Animation.CLOSE, ANIMATION_STANDARD);
                    lastSwipeView = null;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (swipeView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - touchedX;
                float deltaY = event.getRawY() - touchedY;
                boolean movingLeft = event.getRawX() < lastRawX;
                lastRawX = event.getRawX();

                // A drag starts only when horizontal travel exceeds the slop and vertical travel
                // is under half of it; with slop 16, dx -40 and dy 15 starts a left drag but dy 25
                // does not. mSwipingSlop keeps the slop with the drag's sign.
                if (!isFgSwiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    isFgSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? touchSlop : -touchSlop);
                }
                if (isFgSwiping) {

                    // Already at a limit in the drag direction: the event is consumed without
                    // moving the row. On the left this is the direction of this move, so a row
                    // dragged past full reveal follows the finger back.
                    if (movingLeft && swipeView.getTranslationX() <= -SLIDE_MAX_DISTANCE) {
                        //往左滑的时候已经滑动到最左边，就不再处理了
                        return true;
                    }
                    // The finger is right of the DOWN point and the row is already fully closed.
                    if (deltaX > 0 && swipeView.getTranslationX() >= 0) {
                        //往右滑的时候已经回到原位，就不再处理了
                        return true;
                    }
                    // Left drag example with max 200 and mSwipingSlop -16: deltaX -80 gives
                    // translation -64, and deltaX -300 gives -284, which is clamped to -200.
                    if (deltaX < touchSlop) {
                        deltaX = deltaX - mSwipingSlop;
                        swipeView.setTranslationX(Math.abs(deltaX) > SLIDE_MAX_DISTANCE ? -SLIDE_MAX_DISTANCE : deltaX);
                        if (swipeView.getTranslationX() > 0) {
                            swipeView.setTranslationX(0);
                        }
                    } else if (deltaX > 0) {
                        // Right drag on an open row counts from the open position; with max 200
                        // and slop 16, deltaX 66 gives -150, and deltaX 250 gives 34, which is
                        // clamped to 0.
                        deltaX = deltaX - mSwipingSlop;
                        deltaX = deltaX - SLIDE_MAX_DISTANCE;
                        deltaX = deltaX > 0 ? 0 : deltaX;
                        swipeView.setTranslationX(deltaX);
                    }

                    // Consuming every MOVE of a drag keeps the list from scrolling under it.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                isFgSwiping = false;
                // A cancelled gesture always closes the row being dragged.
                animateFG(Animation.CLOSE, ANIMATION_STANDARD);
                lastSwipeView = null;
                break;
            }

            default:
                break;
        }

        // UP, CANCEL and moves that have not started a drag are not consumed.
        return false;
    }

    /**
     * 快捷菜单开关动画
     *
     * @param animation 开关状态
     */
    private void animateFG(Animation animation, long duration) {
        if (swipeView == null) {
            return;
        }
        // ofFloat with one target value starts from the current translation, so a half-dragged row
        // finishes from where the finger left it.
        if (animation == Animation.OPEN) {
            state = Animation.OPEN;

            ObjectAnimator oa = ObjectAnimator.ofFloat(
                    swipeView
                    , View.TRANSLATION_X
                    , -SLIDE_MAX_DISTANCE);
            oa.setDuration(duration);
            oa.setInterpolator(new DecelerateInterpolator(1.5f));
            oa.start();
        } else if (animation == Animation.CLOSE) {
            state = Animation.CLOSE;

            ObjectAnimator oa = ObjectAnimator.ofFloat(
                    swipeView
                    , View.TRANSLATION_X
                    , 0);
            oa.setDuration(duration);
            oa.setInterpolator(new DecelerateInterpolator(1.5f));
            oa.start();
        }

    }

    /**
     * 关闭最后一个处于打开状态的快捷菜单
     */
    private void closeLastView(long duration) {
        // Cleared first, even when no row is open, so the next DOWN on any row is treated as a
        // fresh touch.
        lastTouchView = null;
        if (lastSwipeView == null) {
            return;
        }
        state = Animation.CLOSE;

        // Targets lastSwipeView rather than swipeView, so it can close a row other than the one
        // now being touched.
        ObjectAnimator oa = ObjectAnimator.ofFloat(
                lastSwipeView
                , View.TRANSLATION_X
                , 0);
        oa.setDuration(duration);
        oa.setInterpolator(new DecelerateInterpolator(1.5f));
        oa.start();
        lastSwipeView = null;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public interface SwipeListener {

        boolean canSwipe(int position);

    }


}
