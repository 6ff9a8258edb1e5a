package com.brirotro.vdireaderimpl;

import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State the reader keeps for one patch: its addresses, the last reading and when it was seen,
 * whether it is on the PD list (active), and its scan and temperature timers.
 */
public abstract class BaseDevice {

    /** A patch reads low until it has warmed up on the skin for this long. */
    static final long WARMUP_MS = 2 * 60 * 1000;

    protected String serialNumber;
    protected String address;
    protected String secondaryAddress = "";
    protected String version = "";
    protected String firmwareVersion = "";
    /** Battery level in percent; patches that do not advertise it count as full. */
    protected int battery = 100;
    protected float temperature;
    protected float offset = 0.28f;

    private int timeCounter = -1;
    private long lastSeenTime;
    private long firstReadingTime;
    private boolean active;
    private boolean suspended;

    private Timer scanTimer;
    private TimerTask scanTask;
    private Timer temperatureTimer;
    private TimerTask temperatureTask;

    public BaseDevice(String address, String sn, long lastSeenTime) {
        this.address = address;
        this.serialNumber = sn;
        this.lastSeenTime = lastSeenTime;
    }

    /** Parses the cached frame held by the device (see V200Device). */
    public abstract boolean parseCached(String macAddress, int rssi, VDICommonBleListener listener);

    public boolean verifyCachedDevice(String macAddress, int rssi, VDICommonBleListener listener) {
        return parseCached(macAddress, rssi, listener);
    }

    /** Forgets the connection and the readings. */
    public void reset() {
        active = false;
        temperature = 0;
        firstReadingTime = 0;
        timeCounter = -1;
    }

    /** Moves the time the patch was last seen forward to newTime (the latest advertising slot). */
    public void advanceTime(long newTime) {
        lastSeenTime = newTime;
    }

    public void updateTemperature(float temp, long time) {
        temperature = temp;
        recordTemperature(temp, time);
    }

    public void recordTemperature(float temp, long time) {
        if (firstReadingTime == 0) {
            firstReadingTime = time;
        }
        lastSeenTime = time;
    }

    public float calibrate(float temp) {
        return toDisplayTemperature(temp);
    }

    public float toDisplayTemperature(float temp) {
        return temp + offset;
    }

    public VDIType.TEMPERATURE_STATUS getTemperatureStatus() {
        if (firstReadingTime == 0 || System.currentTimeMillis() - firstReadingTime < WARMUP_MS) {
            return VDIType.TEMPERATURE_STATUS.WARMUP;
        }
        return VDIType.TEMPERATURE_STATUS.NORMAL;
    }

    /** The VV200 reports no abnormal temperature status, so nothing is sent to the listener. */
    public void notifyTemperatureChanged(String deviceId, float displayTemperature, VDICommonBleListener listener) {
    }

    /** The plain frames carry the target (skin) temperature, inverted. */
    public void setAmbientTemp(float temp) {
        temperature = temp;
    }

    public void setTimeCounter(int counter) {
        timeCounter = counter;
    }

    public String getId() {
        return serialNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getMac() {
        return address;
    }

    public void setMac(String mac) {
        address = mac;
    }

    public String getSecondaryAddress() {
        return secondaryAddress;
    }

    public boolean hasSecondMac() {
        return !secondaryAddress.isEmpty();
    }

    public void setSecondMac(String mac) {
        secondaryAddress = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFirmware() {
        return firmwareVersion;
    }

    public int getBattery() {
        return battery;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public long getLastSeen() {
        return lastSeenTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setConnected(boolean connected) {
        active = connected;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public Timer getScanTimer() {
        return scanTimer;
    }

    public void setScanTimer(Timer timer) {
        scanTimer = timer;
    }

    public TimerTask getScanTask() {
        return scanTask;
    }

    public void setScanTask(TimerTask task) {
        scanTask = task;
    }

    public Timer getTemperatureTimer() {
        return temperatureTimer;
    }

    public void setTemperatureTimer(Timer timer) {
        temperatureTimer = timer;
    }

    public TimerTask getTemperatureTask() {
        return temperatureTask;
    }

    public void setTemperatureTask(TimerTask task) {
        temperatureTask = task;
    }
}
