/*
 * Holds a device and listener for the CheckmeO2 path; the dispatch, destroy and
 * resetRuntimeParameters bodies are empty, so calls to them have no effect.
 */
package com.brirotro.sdk.dataparser.checkmeo2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.model.Device;

public class DataParser {

  private Device mDevice;
  private DataReceiveListener listener;

  public DataParser(Device device, DataReceiveListener receiver) {
    mDevice = device;
    listener = receiver;
  }

  public void destroy() {
  }

  public void dispatch(byte[] bytes) {

  }

  public void resetRuntimeParameters() {
  }
}
