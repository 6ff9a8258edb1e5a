/*
 * Fits the CheckmeO2 path to ParserInterface by passing raw bytes to an inner DataParser built
 * from the same device and listener. The constructor registers the object with EventBusHelper, and
 * destroy unregisters it after destroying the inner parser, so destroy must be called to end the
 * subscription. Battery parsing, sampling-frequency and voltage-reset calls go straight to
 * ParserInterface's default methods.
 */
package com.brirotro.sdk.dataparser.checkmeo2;

import com.brirotro.sdk.DataReceiveListener;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.dataparser.ParserInterface;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;

public class ReceiveDataParser_CheckmeO2 implements ParserInterface {

  private Device device;
  private DataReceiveListener listener;
  DataParser mDataParser;

  public ReceiveDataParser_CheckmeO2(Device mDevice, DataReceiveListener listener) {
    device = mDevice;
    this.listener = listener;
    mDataParser = new DataParser(mDevice, listener);
    // Registration is the last constructor step, after mDataParser exists.
    EventBusHelper.register(this);
  }

  public void destroy() {
    mDataParser.destroy();
    EventBusHelper.unregister(this);
  }

  @Override
  public void dispatch(byte[] bytes) {
    mDataParser.dispatch(bytes);
  }

  @Subscribe
  public void onEvent(Object event) {

  }

  @Override
  public void parseBatteryData(byte[] buffer) {
    ParserInterface.super.parseBatteryData(buffer);
  }

  @Override
  public BatteryInfo parseBatteryInfo(byte status, byte percent, byte[] info) {
    return ParserInterface.super.parseBatteryInfo(status, percent, info);
  }

  @Override
  public void setSamplingFrequencyMultiple(int m) {
    ParserInterface.super.setSamplingFrequencyMultiple(m);
  }

  @Override
  public void resetVoltage() {
    ParserInterface.super.resetVoltage();
  }

  public void resetRuntimeParameters() {
    // Forwarded to the inner parser; this is not part of the overridden ParserInterface methods.
    mDataParser.resetRuntimeParameters();
  }
}
