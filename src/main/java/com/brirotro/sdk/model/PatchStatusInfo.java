/*
 * Holds one device status snapshot as public fields, with bean accessors and an open-ended extras
 * map for values that have no field of their own. The boxed Boolean fields and the object fields
 * are tri-state: null means "not set", and toString then leaves them out. The primitive flags
 * sampling and leadOn always hold a value and are always printed. toString joins one fragment per
 * field through small static helpers, in a fixed order.
 */
package com.brirotro.sdk.model;

import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PatchStatusInfo implements Serializable {

    /**
     * Fixed so that serialized instances still load after the class changes; altering it makes
     * earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 4509278838897589820L;
    @Deprecated
    public SampleFrequency sampleFrequency;
    /**
     * Boxed on purpose: null is a third state that keeps the field out of toString.
     */
    public Boolean baseLineAlgoOpen;
    public Boolean RTSDataSend;
    public Boolean RTSChannelEnable;
    public Boolean RTSDataSaveToFlash;
    public Boolean flashChannelEnable;
    public BatteryInfo batteryInfo;
    public WorkMode mode;
    public Boolean uploading;
    /**
     * Primitive flags default to false, so their getters never return null.
     */
    public boolean sampling = false;
    public boolean leadOn = false;
    /**
     * Defaults are 128, 5 and 1; the setters take any int without checking it.
     */
    public int ecgSampleFrequency = 128;
    public int accSampleFrequency = 5;
    public int samplingMultiple = 1;
    public ABPM_DataType_Control.DataType dataType;
    /**
     * setExtras swaps this reference, so later putExtra calls write into the caller's map, and a
     * null map makes putExtra throw NullPointerException.
     */
    public Map<String, Object> extras = new HashMap<>();

    private static String getRTSDataOpenString(PatchStatusInfo v) {
        if (v.RTSDataSend != null) return ", RTSDataOpen=" + v.RTSDataSend;
        return "";
    }

    private static String getRTSFlashSaveString(PatchStatusInfo v) {
        if (v.RTSDataSaveToFlash != null)
            return ", RTSFlashSave=" + v.RTSDataSaveToFlash;
        return "";
    }

    private static String getUploadingString(PatchStatusInfo v) {
        if (v.uploading != null) return ", uploading=" + v.uploading;
        return "";
    }

    private static String getBatteryInfoString(PatchStatusInfo v) {
        // batteryInfo is printed first, so its fragment carries no leading separator, and it uses
        // toShortString rather than toString.
        if (v.batteryInfo != null) return "batteryInfo=" + v.batteryInfo.toShortString();
        return "";
    }

    private static String getWorkModeString(PatchStatusInfo v) {
        if (v.mode != null) return ", mode=" + v.mode;
        return "";
    }

    private static String getSamplingString(PatchStatusInfo v) {
        return ", sampling=" + v.sampling;
    }

    private static String getLeadOnString(PatchStatusInfo v) {
        return ", leadOn=" + v.leadOn;
    }

    private static String getSampleFrequencyString(PatchStatusInfo v) {
        if (v.sampleFrequency != null) return ", sampleFrequency=" + v.sampleFrequency.toString();
        return "";
    }

    private static String getBaseLineAlgoOpenString(PatchStatusInfo v) {
        if (v.baseLineAlgoOpen != null)
            return ", baseLineAlgoOpen=" + v.baseLineAlgoOpen;
        return "";
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void putExtra(String key, Object data) {
        extras.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        // The cast is unchecked because of erasure, so a wrong type only fails as
        // ClassCastException where the caller assigns the result. A missing key and a key stored
        // with null both return null.
        return extras.get(key) == null ? null : (T) extras.get(key);
    }

    public Boolean isSampling() {
        return sampling;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException;
     * setLeadOn below behaves the same way.
     */
    public void setSampling(Boolean sampling) {
        this.sampling = sampling;
    }

    public Boolean isLeadOn() {
        return leadOn;
    }

    public void setLeadOn(Boolean leadOn) {
        this.leadOn = leadOn;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public WorkMode getMode() {
        return mode;
    }

    public void setMode(WorkMode mode) {
        this.mode = mode;
    }

    public Boolean getUploading() {
        return uploading;
    }

    public void setUploading(Boolean uploading) {
        this.uploading = uploading;
    }

    public Boolean getRTSDataSend() {
        return RTSDataSend;
    }

    public void setRTSDataSend(Boolean RTSDataSend) {
        this.RTSDataSend = RTSDataSend;
    }

    public Boolean getRTSDataSaveToFlash() {
        return RTSDataSaveToFlash;
    }

    public void setRTSDataSaveToFlash(Boolean RTSDataSaveToFlash) {
        this.RTSDataSaveToFlash = RTSDataSaveToFlash;
    }

    public int getEcgSampleFrequency() {
        return ecgSampleFrequency;
    }

    public void setEcgSampleFrequency(int ecgSampleFrequency) {
        this.ecgSampleFrequency = ecgSampleFrequency;
    }

    public int getAccSampleFrequency() {
        return accSampleFrequency;
    }

    public void setAccSampleFrequency(int accSampleFrequency) {
        this.accSampleFrequency = accSampleFrequency;
    }

    public int getSamplingMultiple() {
        return samplingMultiple;
    }

    public void setSamplingMultiple(int samplingMultiple) {
        this.samplingMultiple = samplingMultiple;
    }

    public Boolean getBaseLineAlgoOpen() {
        return baseLineAlgoOpen;
    }

    public void setBaseLineAlgoOpen(Boolean baseLineAlgoOpen) {
        this.baseLineAlgoOpen = baseLineAlgoOpen;
    }

    @Deprecated
    public SampleFrequency getSampleFrequency() {
        return sampleFrequency;
    }

    @Deprecated
    public void setSampleFrequency(SampleFrequency sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    @Override
    public String toString() {
        // The fragment order here sets the printed order. For example, with mode set, uploading
        // null and both flags false, the middle reads ", mode=…, sampling=false, leadOn=false".
        return "PatchStatusInfo{" +
                getBatteryInfoString(this) +
                getWorkModeString(this) +
                getUploadingString(this) +
                getSamplingString(this) +
                getLeadOnString(this) +
                getSampleFrequencyString(this) +
                getBaseLineAlgoOpenString(this) +
                getRTSDataOpenString(this) +
                getRTSFlashSaveString(this) +
                '}';
    }

    /**
     * A plain holder of public fields with no behaviour of its own.
     */
    public static class FirmwareStatus {
        public long timeStamp;
        public int cpuStatus;
        public int flashNum;
        public int flashStart;
        public int flashEnd;
        public int ackStatus;
    }

    public interface Key {
        String accSamplingEnable = "accSamplingEnable";
        String leadOffAccEnable = "leadOffAccEnable";
        @Deprecated
        String enable = "enable";
    }

    /**
     * Each constant carries an int code: _250 has 0 and _128 has 4.
     */
    public enum SampleFrequency {
        _250(0),
        _128(4);

        int value;

        SampleFrequency(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by code. It scans values()
         * linearly, so valueOf(4) gives _128, while a code that matches nothing, such as 1,
         * returns null.
         */
        public static SampleFrequency valueOf(int value) {
            for (SampleFrequency sampleFrequency : SampleFrequency.values()) {
                if (sampleFrequency.value == value)
                    return sampleFrequency;
            }
            return null;
        }

        @Override
        public String toString() {
            // Prints the constant as a frequency label, for example _128 prints as "128Hz".
            switch (this) {
                case _128:
                    return "128Hz";
                case _250:
                    return "250Hz";
                default:
                    return "Unknown Hz";
            }
        }
    }
}
