package chart.data;

/**
 * Fixes the entry type to BarEntry and adds slice, hole and label settings.
 */
public interface ChartDataSet extends BarDataSet<com.github.mikephil.charting.data.BarEntry> {

    int getMode();

    int getCircleCount();

    int getHoleRadius();

    boolean isDrawSlices();

    String[] getLabels();

    int getSliceSpace();

    float getHighlightOffset();
}
