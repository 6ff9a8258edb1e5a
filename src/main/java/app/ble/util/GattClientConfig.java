/*
 * Holds fixed connection defaults that expose getters only. BleDevice uses reconnectTime as the
 * Handler delay, in milliseconds, before each retry, and reads isRefreshGatt for its refresh flag.
 */
package app.ble.util;

/**
 * Gatt client config.
 *
 */
public class GattClientConfig {
  private int serviceDiscoveryDelay = 1000;
  private int serviceDiscoveryTimeout = 120000;
  private int connectionTimeout = 60000;
  /**
   * 5000 ms, used as the postDelayed delay in BleDevice.scheduleReconnect.
   */
  private int reconnectTime = 5000;
  private boolean refreshGatt = true;

  public int getServiceDiscoveryDelay() {
    return serviceDiscoveryDelay;
  }

  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  public int getReconnectTime() {
    return reconnectTime;
  }

  public boolean isRefreshGatt() {
    return refreshGatt;
  }

  public int getServiceDiscoveryTimeout() {
    return serviceDiscoveryTimeout;
  }

  @Override
  public String toString() {
    return "IBGattClientConfig{"
        + "serviceDiscoveryDelayTime=" + serviceDiscoveryDelay
        + ", serviceDiscoveryTimeout=" + serviceDiscoveryTimeout
        + ", connectionTimeout=" + connectionTimeout
        + ", reconnectTime=" + reconnectTime
        + ", isRefreshGatt=" + refreshGatt
        + '}';
  }
}
