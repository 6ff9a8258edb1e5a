// Stand-in for MPAndroidChart (not served): the data sets of one line chart and their common
// bounds.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<chart.data.LineDataSet> dataSets = new ArrayList<>();
    private boolean drawValues = true;
    private float xMin, xMax, yMin, yMax;

    public LineData() {
        notifyDataChanged();
    }

    public void addDataSet(chart.data.LineDataSet set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    public List<chart.data.LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public chart.data.LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
        notifyDataChanged();
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
        for (chart.data.LineDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    /** Recomputes the bounds after entries were added to the sets' lists. */
    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (chart.data.LineDataSet set : dataSets) {
            // A set added after setDrawValues(false) has its values turned off here; in
            // MPAndroidChart the switch reaches only the sets present when it is called.
            if (!drawValues) {
                set.setDrawValues(false);
            }
            if (set instanceof DataSet) {
                ((DataSet<?>) set).calcMinMax();
            }
            if (set.getEntryCount() == 0) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (chart.data.LineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
