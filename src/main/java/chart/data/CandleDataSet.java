package chart.data;

import android.graphics.drawable.Drawable;

import b5.i_2;

/**
 * Adds icon drawing and icon offset settings to the line/scatter set.
 */
public interface CandleDataSet<T extends i_2> extends LineScatterDataSet<T> {

    boolean isDrawIcons();

    int getIconsOffsetX();

    int getIconsOffsetY();

    float getFormSize();

    Drawable getIcon();
}
