package chart.data;

import b5.n_2;

/**
 * Declares nothing beyond DataSet; only the entry type is fixed to b5.n_2.
 */
public interface RadarDataSet extends DataSet<n_2> {

}
