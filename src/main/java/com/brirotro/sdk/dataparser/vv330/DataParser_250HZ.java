package com.brirotro.sdk.dataparser.vv330;

import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

/** The first firmware's frames of a patch without heart rate: ECG at 250 Hz, no hr field. */
public class DataParser_250HZ extends DataParser_HR_250HZ {

    @Override
    protected void refine(SampleData sampleData) {
        super.refine(sampleData);
        sampleData.getExtras().remove(DataType.DataKey.hr);
    }
}
