/*
 * Stores a device model name and is saved as a database entity. Only model can be read back;
 * deviceId and deviceUsedNumber appear only through toString.
 */
package model;

import app.db.entity.DbEntity;

public class Device2 extends DbEntity {
    private int deviceId;
    private int deviceUsedNumber;
    private String model;
    private int totalNumber;

    public String getModel() {
        return this.model;
    }

    public void setModel(String model2) {
        this.model = model2;
    }

    public void setTotalNumber(int totalNumber2) {
        this.totalNumber = totalNumber2;
    }

    public String toString() {
        return "Device{id=" + this.deviceId + ", model='" + this.model + '\'' + ", totalNumber=" + this.totalNumber + ", deviceUsedNumber=" + this.deviceUsedNumber + '}';
    }
}
