package com.brirotro.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The title bar of every screen: a Toolbar that shows a back arrow unless told otherwise. The
 * screen's base class wires the arrow to closing the screen.
 */
public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getNavigationIcon() == null) {
            setShowBack(true);
        }
    }

    /** Shows or hides the back arrow. */
    public void setShowBack(boolean show) {
        if (show) {
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        } else {
            setNavigationIcon(null);
        }
    }
}
