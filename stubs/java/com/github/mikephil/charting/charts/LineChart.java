// Stand-in for MPAndroidChart (not served): a line chart view. It draws its data sets as lines
// (with fill, circles and icons), the axes with their labels and grid, the limit lines and the
// highlighted point with its marker; a tap highlights the nearest point, a drag scrolls when the
// visible x range is limited.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {
    /**
     * The description and the legend are held only so callers can configure them; onDraw draws
     * neither, whereas MPAndroidChart draws a description label and a legend by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private int maxVisibleValueCount = 100;
    private float lowestVisibleX = -Float.MAX_VALUE;
    private Highlight[] highlighted;
    private float downX, lastX;
    private boolean moved;
    // content rectangle, set in onDraw
    private float left, top, right, bottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // The right axis is enabled, as in MPAndroidChart, but only its settings are kept: onDraw
        // never draws a right axis, its labels or its limit lines, while the library draws a right
        // axis by default.
        axisRight.setEnabled(true);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes in entries added to the data since the last call. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    // This chart neither zooms nor scales; the callers switch these off.
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** At most this x span shows at once; the rest is reached by dragging or moveViewToX. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public void moveViewToX(float x) {
        lowestVisibleX = x;
        invalidate();
    }

    /** Shows the chart from its x minimum again. */
    public void fitScreen() {
        lowestVisibleX = -Float.MAX_VALUE;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public float getXChartMin() {
        Float min = xAxis.getAxisMinimum();
        return min != null ? min : (data == null || data.getEntryCount() == 0 ? 0f : data.getXMin());
    }

    public float getXChartMax() {
        Float max = xAxis.getAxisMaximum();
        return max != null ? max : (data == null || data.getEntryCount() == 0 ? 1f : data.getXMax());
    }

    /**
     * The whole y range comes from the left axis, and without a set minimum or maximum it is
     * exactly the data's range; MPAndroidChart adds ten percent of space above and below by
     * default.
     */
    public float getYChartMin() {
        Float min = axisLeft.getAxisMinimum();
        return min != null ? min : (data == null || data.getEntryCount() == 0 ? 0f : data.getYMin());
    }

    public float getYChartMax() {
        Float max = axisLeft.getAxisMaximum();
        return max != null ? max : (data == null || data.getEntryCount() == 0 ? 1f : data.getYMax());
    }

    public float getVisibleXRange() {
        return Math.min(getXChartMax() - getXChartMin(), visibleXRangeMaximum);
    }

    /** The x at the left edge, kept so that the visible range stays inside the chart. */
    public float getLowestVisibleX() {
        float min = getXChartMin();
        float max = getXChartMax() - getVisibleXRange();
        return Math.max(min, Math.min(lowestVisibleX, max));
    }

    private float toPixelX(float x) {
        float range = getVisibleXRange();
        return left + (x - getLowestVisibleX()) / (range == 0 ? 1 : range) * (right - left);
    }

    private float toPixelY(float y) {
        float range = getYChartMax() - getYChartMin();
        return bottom - (y - getYChartMin()) / (range == 0 ? 1 : range) * (bottom - top);
    }

    private float toValueX(float px) {
        return getLowestVisibleX() + (px - left) / (right - left) * getVisibleXRange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(axisLeft.getTextSize() * density);
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        left = getPaddingLeft() + (leftLabels ? paint.measureText("000.00") + 4 * density : 4 * density);
        right = getWidth() - getPaddingRight() - 8 * density;
        top = getPaddingTop() + 8 * density;
        bottom = getHeight() - getPaddingBottom() - (xLabels ? xAxis.getTextSize() * density + 6 * density : 4 * density);
        if (right <= left || bottom <= top) {
            return;
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        // Only the left axis's limit lines are drawn; limit lines added to the x axis or the right
        // axis are ignored here, while MPAndroidChart draws them.
        for (LimitLine line : axisLeft.getLimitLines()) {
            drawLimitLine(canvas, line);
        }
        if (data == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, top - 4 * density, right, bottom + 4 * density);
        for (chart.data.LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restore();
        drawHighlights(canvas);
    }

    private float labelStep(AxisBase axis, float range) {
        int count = Math.max(axis.getLabelCount(), 1);
        float granularity = axis.getGranularity() > 0 ? axis.getGranularity() : Math.max(range, 1f) / count;
        float step = granularity;
        while (range / step > count) {
            step += granularity;
        }
        return step;
    }

    private void drawYAxis(Canvas canvas) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        float min = getYChartMin();
        float max = getYChartMax();
        float step = labelStep(axisLeft, max - min);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setPathEffect(null);
        for (float y = min; y <= max + step / 1000; y += step) {
            float py = toPixelY(y);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFE0E0E0);
                canvas.drawLine(left, py, right, py, paint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axisLeft.getTextColor());
                paint.setTextSize(axisLeft.getTextSize() * density);
                String label = axisLeft.getValueFormatter().getAxisLabel(y, axisLeft);
                canvas.drawText(label, left - paint.measureText(label) - 2 * density, py + paint.getTextSize() / 3, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(0xFF9E9E9E);
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float from = getLowestVisibleX();
        float to = from + getVisibleXRange();
        float step = labelStep(xAxis, to - from);
        float start = getXChartMin() + (float) Math.ceil((from - getXChartMin()) / step - 0.001f) * step;
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = atBottom ? bottom : top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setPathEffect(null);
        for (float x = start; x <= to + step / 1000; x += step) {
            float px = toPixelX(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFE0E0E0);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextSize(xAxis.getTextSize() * density);
                String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                float ty = atBottom ? bottom + paint.getTextSize() + 2 * density : top - 2 * density;
                canvas.drawText(label, px - paint.measureText(label) / 2, ty, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getTextColor());
            canvas.drawLine(left, axisY, right, axisY, paint);
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line) {
        float py = toPixelY(line.getLimit());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(line.getLineWidth() * density);
        paint.setPathEffect(line.getDashPathEffect());
        Path path = new Path();
        path.moveTo(left, py);
        path.lineTo(right, py);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (line.getLabel() != null && !line.getLabel().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            float width = paint.measureText(line.getLabel());
            float tx = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    ? left + 4 * density : right - width - 4 * density;
            canvas.drawText(line.getLabel(), tx, py - 4 * density, paint);
        }
    }

    private void drawDataSet(Canvas canvas, chart.data.LineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0 || !set.isVisible()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            } else {
                line.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
        }
        if (set.isDrawFilled() && count > 1) {
            Path fill = new Path(line);
            fill.lineTo(toPixelX(set.getEntryForIndex(count - 1).getX()), bottom);
            fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), bottom);
            fill.close();
            Drawable drawable = set.getIcon();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha((int) set.getFillAlpha());
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setPathEffect(set.getDashPathEffectForLine());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        boolean drawValues = set.isDrawValues() && data.getEntryCount() < maxVisibleValueCount;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            if (set.isDrawCircles()) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px, py, set.getCircleRadius() * density, paint);
            }
            if (set.isVisibleEntries() && e.getIcon() != null) {
                Drawable icon = e.getIcon();
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * density);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (16 * density);
                icon.setBounds((int) px - w / 2, (int) py - h, (int) px + w / 2, (int) py);
                icon.draw(canvas);
            }
            if (drawValues) {
                paint.setColor(set.getColor());
                // Values are written with String.valueOf and start at the point, whereas
                // MPAndroidChart formats them with the set's value formatter and centres them
                // above it.
                canvas.drawText(String.valueOf(e.getY()), px, py - 4 * density, paint);
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        for (Highlight h : highlighted) {
            if (h == null || h.getDataSetIndex() >= data.getDataSetCount()) {
                continue;
            }
            chart.data.LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set.getEntryForHighlight(h.getX(), h.getY(), DataSet.Rounding.CLOSEST);
            if (e == null) {
                continue;
            }
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getBarShadowColor());
            paint.setStrokeWidth(density);
            if (set.isDrawHighlightEnabled()) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
            if (set.isDrawHighlightCircle()) {
                canvas.drawLine(left, py, right, py, paint);
            }
            if (drawMarkers && marker != null) {
                marker.refreshContent(e, h);
                marker.draw(canvas, px, py);
            }
        }
    }

    /** The point of a highlightable set nearest to the touch, or null when there is none. */
    private Highlight highlightAt(float tx, float ty) {
        if (data == null) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        float x = toValueX(tx);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            chart.data.LineDataSet set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForHighlight(x, 0f, DataSet.Rounding.CLOSEST);
            if (e == null) {
                continue;
            }
            float distance = (float) Math.hypot(toPixelX(e.getX()) - tx, toPixelY(e.getY()) - ty);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                // A draggable chart always pans here, even when the whole x range already shows;
                // in that case MPAndroidChart highlights per drag instead, and it also asks the
                // parent not to intercept a drag, which this stub never does.
                if (moved && dragEnabled) {
                    lowestVisibleX = getLowestVisibleX() - (event.getX() - lastX) / (right - left) * getVisibleXRange();
                    invalidate();
                } else if (moved && highlightPerDrag) {
                    Highlight h = highlightAt(event.getX(), event.getY());
                    highlightValues(h == null ? null : new Highlight[]{h});
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // Each tap sets a highlight; in MPAndroidChart a tap on the point that is already
                // highlighted clears it instead.
                if (!moved && highlightPerTap) {
                    Highlight h = highlightAt(event.getX(), event.getY());
                    highlightValues(h == null ? null : new Highlight[]{h});
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
