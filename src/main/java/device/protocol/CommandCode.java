/*
 * Names the device's command codes; getCode returns each number, and RemoveSetting and SyncSetting
 * use DataProcess's code as their opcode.
 */
package device.protocol;

public enum CommandCode {
    Unknown(0),
    Login(176),
    SyncTime(177),
    StartMeasuring(192),
    StopMeasuring(193),
    StopVoiceBroadcast(194),
    RealTimeData(195),
    MeasurementResults(204),
    PowerOff(208),
    BluetoothStatus(209),
    DataProcess(215),
    DeviceConfig(217);
    
    private int code;

    CommandCode(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }
}
