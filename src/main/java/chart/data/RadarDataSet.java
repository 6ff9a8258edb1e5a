package chart.data;

import com.github.mikephil.charting.data.RadarEntry;

/**
 * Declares nothing beyond DataSet; only the entry type is fixed to RadarEntry.
 */
public interface RadarDataSet extends DataSet<RadarEntry> {

}
