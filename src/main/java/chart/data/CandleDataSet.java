/*
 * Extends the line-scatter contract with icon drawing, icon offsets, icon drawable and form size.
 */
package chart.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface CandleDataSet<T extends Entry> extends LineScatterDataSet<T> {

    boolean isDrawIcons();

    int getIconsOffsetX();

    int getIconsOffsetY();

    float getFormSize();

    Drawable getIcon();
}
