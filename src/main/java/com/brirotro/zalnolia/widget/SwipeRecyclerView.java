/*
 * On a touch down, closes every open SwipeItemLayout inside the children that were not touched,
 * then leaves the interception decision to RecyclerView; when a drag scroll starts, closes every
 * open row. closeRows searches each child's view tree depth-first, so rows wrapped in other views
 * are found too.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView of SwipeItemLayout rows that keeps at most one row open: a touch on any other row,
 * or a scroll, closes the open one.
 */
public class SwipeRecyclerView extends RecyclerView {

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // findChildViewUnder gives null when the touch falls between rows; then no child
            // matches and every row is closed.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched) {
                    closeRows(child);
                }
            }
        }
        // Closing rows consumes nothing; the parent class alone decides whether this gesture is
        // intercepted.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the start of a drag closes rows; settling or going idle leaves them as they are.
        if (state == SCROLL_STATE_DRAGGING) {
            for (int i = 0; i < getChildCount(); i++) {
                closeRows(getChildAt(i));
            }
        }
    }

    private static void closeRows(View view) {
        // The search stops at a SwipeItemLayout and does not look inside it.
        if (view instanceof SwipeItemLayout) {
            SwipeItemLayout row = (SwipeItemLayout) view;
            if (row.isOpen()) {
                row.close();
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                closeRows(group.getChildAt(i));
            }
        }
    }
}
