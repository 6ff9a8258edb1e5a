// Stand-in for AndroidSwipeLayout (com.daimajia.swipe, not served), written from the project's
// caller (memo.MemoListItem): a row whose top (surface) view is dragged sideways to uncover a
// view registered with addDrag at one edge. DragEdge.Left uncovers a view at the left edge by a
// swipe to the right; setLeftSwipeEnabled(false) turns off swipes to the left. A drag past half
// the view's width opens the row, a shorter one or a tap on an open row closes it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    public enum ShowMode {
        LayDown, PullOut
    }

    /**
     * Only the two side edges exist here; the library also has Top and Bottom.
     */
    public enum DragEdge {
        Left, Right
    }

    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float offset;
    private float downX, downY, downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrag(DragEdge edge, View bottom) {
        bottomViews.put(edge, bottom);
        apply();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        apply();
    }

    /**
     * Here false stops the right-edge view from being uncovered; in the library it turns off the
     * Left drag edge, the view that a swipe to the right uncovers.
     */
    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public Status getOpenStatus() {
        View bottom = currentBottom();
        if (offset == 0 || bottom == null) {
            return Status.Close;
        }
        return Math.abs(offset) >= bottom.getWidth() ? Status.Open : Status.Middle;
    }

    /**
     * Snaps shut at once; the library's close() lets the surface slide back.
     */
    public void close() {
        offset = 0;
        apply();
    }

    private View surface() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!bottomViews.containsValue(child)) {
                return child;
            }
        }
        return null;
    }

    private View currentBottom() {
        return bottomViews.get(offset >= 0 ? DragEdge.Left : DragEdge.Right);
    }

    private float clamp(float value) {
        View left = bottomViews.get(DragEdge.Left);
        View right = bottomViews.get(DragEdge.Right);
        // a swipe to the right uncovers the left edge, a swipe to the left the right edge
        float max = left != null && rightSwipeEnabled ? left.getWidth() : 0;
        float min = right != null && leftSwipeEnabled ? -right.getWidth() : 0;
        return Math.max(min, Math.min(max, value));
    }

    private void apply() {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        for (Map.Entry<DragEdge, View> e : bottomViews.entrySet()) {
            View bottom = e.getValue();
            bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
            if (showMode == ShowMode.PullOut) {
                bottom.setTranslationX(e.getKey() == DragEdge.Left
                        ? offset - bottom.getRight() : getWidth() + offset - bottom.getLeft());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && clamp(downOffset + dx) != downOffset) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downOffset = offset;
            dragging = false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
            }
            if (dragging) {
                offset = clamp(downOffset + dx);
                apply();
                return true;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                View bottom = currentBottom();
                boolean open = bottom != null && Math.abs(offset) > bottom.getWidth() / 2f;
                // On release the row jumps straight to open or shut; the library lets it slide
                // there.
                offset = open ? clamp(Math.signum(offset) * bottom.getWidth()) : 0;
                dragging = false;
                apply();
                return true;
            }
            boolean handled = super.onTouchEvent(ev);
            if (offset != 0) {
                close();
            }
            return handled;
        }
        return super.onTouchEvent(ev) || action == MotionEvent.ACTION_DOWN;
    }
}
