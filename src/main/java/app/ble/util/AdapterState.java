/*
 * Lists Bluetooth adapter on and off states, in plain and with-code variants, each tied to a
 * distinct integer code held in a private field.
 */
package app.ble.util;

public enum AdapterState {

  /** Unknown status.*/
  Unknown(0xF0),
  TurningOffWithCode(0xF1),
  StateOffWithCode(0xF2),
  TurningOff(0xF3),
  StateOff(0xF4),
  TurningOnWithCode(0xF5),
  StateOnWithCode(0xF6),
  TurningOn(0xF7),
  StateOn(0xF8);

  private int code;

  AdapterState(int code) {
    this.code = code;
  }
}
