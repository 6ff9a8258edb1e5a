/*
 * Value object filled by a field parser. getResult flattens it into sample keys so its four
 * numbers can be merged into a SampleData.
 */
package com.brirotro.sdk.dataparser.newparser.metaparser;

import com.brirotro.sdk.model.common.DataType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The temperature and step unit of a packet: skin and chip temperature (°C), step counts. */
public class TemperatureAndSteps implements Serializable {

    public float temperature;
    public float chipTemperature;
    public int accStepTotal;
    public int accStepOffset;

    /**
     * Builds a new map on every call, with boxed Float and Integer values. Changing the map does
     * not touch the fields.
     */
    public Map<String, Object> getResult() {
        Map<String, Object> result = new HashMap<>();
        result.put(DataType.DataKey.temperature, temperature);
        result.put(DataType.DataKey.chipTemperature, chipTemperature);
        result.put(DataType.DataKey.accStepTotal, accStepTotal);
        result.put(DataType.DataKey.accStepOffset, accStepOffset);
        return result;
    }
}
