package chart.data;

import android.graphics.DashPathEffect;

import b5.i_2;

/**
 * Adds highlight and scatter shape settings while staying generic over the entry type.
 */
public interface LineScatterDataSet<T extends i_2> extends BarDataSet<T> {

    float getScatterShapeSizeFactor();

    boolean isDrawHighlightEnabled();

    boolean isDrawHighlightCircle();

    DashPathEffect getScatterShape();
}
