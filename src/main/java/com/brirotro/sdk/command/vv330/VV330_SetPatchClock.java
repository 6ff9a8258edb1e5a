/*
 * Sets the VV330 device clock and returns the time the device reports back. The request carries
 * only whole seconds: four bytes from TimeUtils.time2Bytes after 255, 254 and command byte 50.
 * These come from the given millisecond time, or from the current time when none is passed. The
 * reply must be 11 bytes long and echo packet type 50.
 */
package com.brirotro.sdk.command.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class VV330_SetPatchClock extends RealCommand {

  public static final String KEY_time = "time";
  private long time;

  public VV330_SetPatchClock(Device device, CommandRequest commandRequest, Callback callback) {
    super(device, commandRequest, callback);
  }

  @Override
  public byte[] getRequestData() {
    int[] data = new int[9];
    if (params.get(KEY_time) == null) {
      time = System.currentTimeMillis();
    } else {
      time = (long) params.get(KEY_time);
    }
    data[0] = 255;
    data[1] = 254;
    data[2] = 50;
    // Milliseconds below a whole second are dropped, so 1234567 is sent as 1234.
    byte[] bytes = TimeUtils.time2Bytes((int) (time / 1000));
    data[3] = ByteUtils.toUnsignedInt(bytes[0]);
    data[4] = ByteUtils.toUnsignedInt(bytes[1]);
    data[5] = ByteUtils.toUnsignedInt(bytes[2]);
    data[6] = ByteUtils.toUnsignedInt(bytes[3]);
    initCheckSum(data);
    return ByteUtils.intArray2ByteArray(data);
  }

  @Override
  public int getType() {
    return 1006;
  }

  @Override
  public boolean isParameterOK() {
    if (params.get(KEY_time) == null) {
      return true;
    }

    if (!Long.class.isInstance(params.get(KEY_time))) {
      onError(5000, "parameter must be a digit long number!");
      return false;
    }
    return true;
  }

  @Override
  public void onResponse(byte[] responseData) {
    if (responseData == null || responseData.length != 11) {
      onDataParseError(responseData);
      return;
    }
    int packetType = ByteUtils.toUnsignedInt(responseData[2]);
    if (packetType != 50) {
      onDataParseError(responseData);
      return;
    }
    long timeSec = ByteUtils.byte2UnsignedInt(responseData[3], responseData[4], responseData[5], responseData[6]);
    // A seconds value of exactly 1 is read as a failed sync and reported as error 4028 instead of
    // a time.
    if (timeSec == 1) {
      onError(4028, "clock sync failed!");
      return;
    }
    long timeMill = ByteUtils.byte2UnsignedInt(responseData[7], responseData[8]);
    Map<String, Object> response = new HashMap<>();
    // The reported time is rebuilt in milliseconds, so 1234 seconds and 250 ms give 1234250 under
    // "time".
    response.put(KEY_time, timeSec * 1000 + timeMill);
    onComplete(response);
  }

}
