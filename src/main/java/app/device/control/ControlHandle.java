/*
 * UpgradeControl.stopUpgrade calls these in the order isReady, start, then setState(false).
 */
package app.device.control;

public interface ControlHandle {
    /**
     * 开始设备
     */
    void start();

    /**
     * 判断设备是否就绪
     */
    boolean isReady();

    /**
     * 配置设备的当前状态
     */
    void setState(boolean measuring);
}
