package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose content slides left to show a menu behind it (a delete button). The first child
 * is the menu, laid out at the right edge; the last child is the content. A drag further than half
 * the menu's width leaves the menu open; a tap on the content of an open row closes it.
 */
public class SwipeItemLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private boolean swipeEnable = true;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * A row that may not be swiped closes and keeps its delete menu hidden.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            close();
        }
    }

    public boolean isOpen() {
        return getChildCount() > 1 && getContent().getTranslationX() < 0;
    }

    public void open() {
        getContent().animate().translationX(-getMenu().getWidth()).setDuration(150).start();
    }

    public void close() {
        if (getChildCount() > 1) {
            getContent().animate().translationX(0).setDuration(150).start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getMenu();
            int width = right - left;
            menu.layout(width - menu.getMeasuredWidth(), 0, width, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || !swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = getContent().getTranslationX();
                dragging = false;
                // A tap on the content of an open row closes it instead of clicking the content.
                return isOpen() && downX < getWidth() - getMenu().getWidth();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || !swipeEnable) {
            return super.onTouchEvent(ev);
        }
        float menuWidth = getMenu().getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                float translation = Math.max(-menuWidth, Math.min(0, startTranslation + ev.getX() - downX));
                getContent().setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && getContent().getTranslationX() < -menuWidth / 2) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
