package com.brirotro.sdk.dataparser.vv330;

/** The first firmware's frames of a patch sampling ECG at 128 Hz, with heart rate. */
public class DataParser_HR_SGS_128HZ extends DataParser_HR_250HZ {

    @Override
    protected int getEcgFrequency() {
        return 128;
    }
}
