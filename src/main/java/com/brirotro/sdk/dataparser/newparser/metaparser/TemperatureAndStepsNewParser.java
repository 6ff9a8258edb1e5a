package com.brirotro.sdk.dataparser.newparser.metaparser;

/**
 * The 9 bytes of the temperature and step unit: skin temperature and chip temperature as signed
 * 16-bit hundredths of a degree, the step total as unsigned 32 bits and the steps of this packet
 * as one byte, all high byte first.
 */
public class TemperatureAndStepsNewParser implements IMetaParser {

    @Override
    public TemperatureAndSteps parse(byte[] bytes) {
        TemperatureAndSteps value = new TemperatureAndSteps();
        value.temperature = ((short) ((bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF))) / 100F;
        value.chipTemperature = ((short) ((bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF))) / 100F;
        value.accStepTotal = ((bytes[4] & 0xFF) << 24) | ((bytes[5] & 0xFF) << 16) | ((bytes[6] & 0xFF) << 8) | (bytes[7] & 0xFF);
        value.accStepOffset = bytes[8] & 0xFF;
        return value;
    }
}
