/*
 * Sizes a frame from the width its parent allows, so its height follows that width.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as tall as it is wide.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so height gets the same mode and size;
        // e.g. an exact 300px width yields a 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
