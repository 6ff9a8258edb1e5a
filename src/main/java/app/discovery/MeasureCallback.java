/*
 * Abstract listener that DeviceFacade drives for session, connection, binding and measurement
 * events. onSessionStart defaults to a no-op, while the other five must be implemented.
 * onMeasureResult receives a parsed map rather than raw bytes.
 */
package app.discovery;

import java.util.Map;

/**
 * 测量相关监听
 */
public abstract class MeasureCallback {


    public void onSessionStart(){}


    public abstract void onDeviceDisconnected(String deviceModel, String deviceAddress);

    public abstract void onMeasureResult(String deviceModel, String deviceAddress, int measureTag, Map<String, Object> rawData);



    /**
     * 绑定成功回调
     */
    public abstract void onDeviceBound(String deviceModel, String deviceAddress);

    /**
     * 设备处于未绑定状态
     */
    public abstract void onDeviceUnbound(String deviceModel, String deviceAddress);

    /**
     * 连接成功回调
     */
    public abstract void onDeviceConnected(String deviceModel, String deviceAddress);


}
