// Stand-in for MPAndroidChart (not served): a data set drawn as a line, with fill, circles and
// highlight lines. It is the project's own line-data-set interface, chart.data.LineDataSet, made
// concrete; LineData holds sets by that interface.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements chart.data.LineDataSet {

    public enum Mode {
        LINEAR
    }

    private boolean drawCircles = true;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCircles() {
        return drawCircles;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    @Override
    public boolean isDrawFilled() {
        return drawFilled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** The fill drawable, drawn under the line instead of the fill colour when set. */
    @Override
    public Drawable getIcon() {
        return fillDrawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawVerticalHighlight = enabled;
        drawHorizontalHighlight = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlight = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    @Override
    public boolean isDrawHighlightEnabled() {
        return drawVerticalHighlight;
    }

    @Override
    public boolean isDrawHighlightCircle() {
        return drawHorizontalHighlight;
    }

    @Override
    public int getBarShadowColor() {
        return highLightColor;
    }

    @Override
    public float getScatterShapeSizeFactor() {
        return 1f;
    }

    @Override
    public DashPathEffect getScatterShape() {
        return null;
    }

    @Override
    public boolean isDrawIcons() {
        return isVisibleEntries();
    }

    @Override
    public int getIconsOffsetX() {
        return 0;
    }

    @Override
    public int getIconsOffsetY() {
        return 0;
    }

    @Override
    public float getFormSize() {
        return 8f;
    }

    /**
     * Null here, where MPAndroidChart's LineDataSet starts with a default fill formatter.
     */
    @Override
    public IFillFormatter getFillFormatter() {
        return null;
    }

    /**
     * Always LINEAR; MPAndroidChart also defaults to LINEAR but offers stepped and bezier modes
     * through setMode.
     */
    @Override
    public Mode getMode() {
        return Mode.LINEAR;
    }

    @Override
    public DashPathEffect getDashPathEffectForLine() {
        return null;
    }

    @Override
    public boolean isDrawCubic() {
        return false;
    }

    @Override
    public int getCubicIntensity() {
        return 0;
    }

    @Override
    public int getCircleColor(int index) {
        return getColorAt(index);
    }

    /**
     * Fixed at 4; MPAndroidChart's default circle radius is 8, and setCircleRadius changes it.
     */
    @Override
    public float getCircleRadius() {
        return 4f;
    }

    @Override
    public float getFillAlpha() {
        return 85f;
    }
}
