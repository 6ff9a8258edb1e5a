// Stand-in for MPAndroidChart (not served): a labelled list of entries with its colours and
// switches. It is the project's own data-set interface, chart.data.DataSet, made concrete; the
// entry list is held, not copied, so entries the caller adds later count after
// LineData.notifyDataChanged().
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> implements chart.data.DataSet<T> {

    /** Which entry to take when none sits exactly at the x asked for. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    protected final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private boolean highlightEnabled = true;
    private boolean drawValues = true;
    private boolean drawIcons;
    private ValueFormatter valueFormatter;
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        calcMinMax();
    }

    /** Recomputes the x and y bounds from all entries. */
    public void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    /** Recomputes the y bounds from the entries between the two x values. */
    @Override
    public void calcMinMax(float fromX, float toX) {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : entries) {
            if (e.getX() >= fromX && e.getX() <= toX) {
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    public List<T> getEntries() {
        return entries;
    }

    /**
     * Scans every entry, so unlike MPAndroidChart's binary search it does not need the list sorted
     * by x.
     */
    @Override
    public List<T> getEntriesForXValue(float xValue) {
        List<T> found = new ArrayList<>();
        for (T e : entries) {
            if (e.getX() == xValue) {
                found.add(e);
            }
        }
        return found;
    }

    @Override
    public T getEntryForIndex(int entryIndex) {
        return entries.get(entryIndex);
    }

    @Override
    public T getEntryForPixel(float xValue, float yValue) {
        return getEntryForHighlight(xValue, yValue, Rounding.CLOSEST);
    }

    /** The entry nearest to x in the given direction; among equal x, the one nearest to y. */
    @Override
    public T getEntryForHighlight(float x, float y, Rounding rounding) {
        T best = null;
        for (T e : entries) {
            float dx = e.getX() - x;
            if ((rounding == Rounding.UP && dx < 0) || (rounding == Rounding.DOWN && dx > 0)) {
                continue;
            }
            if (best == null) {
                best = e;
                continue;
            }
            float bestDx = Math.abs(best.getX() - x);
            if (Math.abs(dx) < bestDx
                    || (Math.abs(dx) == bestDx && Math.abs(e.getY() - y) < Math.abs(best.getY() - y))) {
                best = e;
            }
        }
        return best;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public int getEntryIndex(T e) {
        return entries.indexOf(e);
    }

    @Override
    public int getEntryIndexForX(int x) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getX() == x) {
                return i;
            }
        }
        return -1;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    @Override
    public int getColor() {
        return colors.get(0);
    }

    @Override
    public int getColorAt(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Always true here; MPAndroidChart's data sets keep a visibility flag that setVisible changes.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValues() {
        return drawValues;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    /** Whether the entries' icons are drawn. */
    @Override
    public boolean isVisibleEntries() {
        return drawIcons;
    }

    @Override
    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    /**
     * Null until one is set, whereas MPAndroidChart hands back its default value formatter in that
     * case.
     */
    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Typeface getValueTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public float getValueTextSize() {
        return 9f;
    }

    @Override
    public float getYOffset() {
        return 0f;
    }

    @Override
    public float getXOffset() {
        return 0f;
    }

    @Override
    public YAxis.AxisDependency getValueTextStyle() {
        return YAxis.AxisDependency.LEFT;
    }

    @Override
    public GradientColor getDataSetAt(int positionByLabel) {
        return null;
    }

    @Override
    public List<GradientColor> getValues() {
        return Collections.emptyList();
    }

    @Override
    public GradientColor getEntryForXValue() {
        return null;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public boolean isDashedLine() {
        return false;
    }

    @Override
    public Legend.LegendForm getLabelPosition() {
        return Legend.LegendForm.DEFAULT;
    }

    @Override
    public MPPointF getOffsetPoint() {
        return new MPPointF(0f, 0f);
    }
}
