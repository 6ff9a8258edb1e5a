/*
 * Database entity for one measurement record: its type, time, model, device MAC and a link back to
 * the owning StatisticalModel.
 */
package app.stats;

import app.db.entity.DbEntity;

public class UploadData extends DbEntity {
    private int measureType;
    private long measureTime;
    private String model;
    private String mac;
    private StatisticalModel statisticalModel;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * The argument, named mTypeCount, is stored as measureType.
     */
    public void setMeasureType(int mTypeCount) {
        this.measureType = mTypeCount;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setStatisticalModel(StatisticalModel statisticalModel) {
        this.statisticalModel = statisticalModel;
    }

    /**
     * Leaves out statisticalModel, so printing a StatisticalModel whose list holds this record
     * does not recurse back into it.
     */
    @Override
    public String toString() {
        return "UploadData{" +
                "measureType=" + measureType +
                ", measureTime=" + measureTime +
                ", model='" + model + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
