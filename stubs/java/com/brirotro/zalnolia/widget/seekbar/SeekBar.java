// Stand-in for a RangeSeekBar library (not served), under the names the project calls: one
// thumb of a RangeSeekBar, with its drawable and the background of its value label.
package com.brirotro.zalnolia.widget.seekbar;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SeekBar {

    /** Turns a thumb's value into its label. */
    public interface ShowFormatListener {
        String format(float value);
    }

    private final RangeSeekBar bar;
    float value;
    Drawable thumb;
    int indicatorBackgroundColor = 0xFF616161;

    SeekBar(RangeSeekBar bar) {
        this.bar = bar;
    }

    public void setThumbDrawableId(int drawableId) {
        thumb = ContextCompat.getDrawable(bar.getContext(), drawableId);
        bar.invalidate();
    }

    public void setIndicatorBackgroundColor(int color) {
        indicatorBackgroundColor = color;
        bar.invalidate();
    }
}
