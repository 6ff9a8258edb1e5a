/*
 * Adds a scatter shape size factor, highlight flags and a DashPathEffect-typed scatter shape to
 * BarDataSet.
 */
package chart.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface LineScatterDataSet<T extends Entry> extends BarDataSet<T> {

    float getScatterShapeSizeFactor();

    boolean isDrawHighlightEnabled();

    boolean isDrawHighlightCircle();

    DashPathEffect getScatterShape();
}
