package chart.data;

/**
 * Fixes the entry type to b5.b_2 and adds slice, hole and label settings.
 */
public interface ChartDataSet extends BarDataSet<b5.b_2> {

    int getMode();

    int getCircleCount();

    int getHoleRadius();

    boolean isDrawSlices();

    String[] getLabels();

    int getSliceSpace();

    float getHighlightOffset();
}
