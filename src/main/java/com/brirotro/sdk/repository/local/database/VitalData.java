/*
 * Raw sample record stored by the data DAO; each constructor passes its argument straight to
 * SampleData, and the empty one keeps its defaults.
 */
package com.brirotro.sdk.repository.local.database;

import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.IVitalData;

/**
 * 原始数据
 */
public class VitalData extends SampleData {

    public VitalData(DataJsonConverter.DataFormatedFile formatedFile) {
        super(formatedFile);
    }

    public VitalData(IVitalData vitalData) {
        super(vitalData);
    }

    public VitalData() {

    }
}
