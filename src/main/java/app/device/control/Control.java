/*
 * Contract each device control meets: open and close a device connection.
 */
package app.device.control;

public interface Control {
  void connect();

  void disconnect();
}
