/*
 * Decrypts and parses hex-encoded BLE advertisement payloads from a thermometer patch into
 * temperature, battery, firmware and charger readings. Callers store the raw hex with setRawData.
 * parseWithPassword or parseWithKey then decrypts a temperature frame, and parseCached decrypts a
 * cached-device frame into realtime and history readings that go to a listener and are uploaded.
 * handleCompensation decrypts a charger message that carries a temperature offset. That offset is
 * saved per serial number as a preference and read back for every display temperature, with 0.28
 * used when none is stored. lastFrame keeps the most recent realtime CacheTempData for
 * getLastFrame.
 */
package com.brirotro.vdireaderimpl;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.Uploader;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.vdireader.VDICommonBleListener;
import com.brirotro.vdireader.VDIType;
import com.brirotro.vdiutility.viLog;

import validation.FrameValidator;
import device.info.CacheTempData;
import device.info.ChargerInfo;

import java.util.ArrayList;

public class V200Device extends BaseDevice
{
  /**
   * Hex string set by setRawData; every parser reads it at fixed character offsets, so each byte
   * takes two characters.
   */
  private String rawData = "";
  private String password = "";

  /**
   * -1 means not counting: advanceTime only adds to it when it differs from -1, and reset puts -1
   * back.
   */
  private int timeCounter = -1;
  private float ambientTemp = 0;
  /**
   * Set by parseTempFrame: true when the last frame was marked as an ambient reading rather than a
   * body temperature.
   */
  public boolean hasAmbientTemp = false;

  private VDIType.DEVICE_TYPE deviceType;
  private CacheTempData lastFrame;

  /**
   * message is decrypted hex: characters 0-3 hold the offset, 4-5 a battery code and 6-7 the
   * version digits.
   */
  private boolean parseChargerInfo(String mac, int rssi, String password, String message, VDICommonBleListener listener)
  {
    // Fewer than 8 hex characters (4 bytes) returns false with no side effects.
    if (message.length() < 8)
    {
      return false;
    }
    int batteryCode = Integer.parseInt(message.substring(4, 6), 16);
    // Each nibble is one version digit, so "12" gives "V1.2".
    String versionCode = "V" +
            Integer.parseInt(message.substring(6, 7), 16) + "." +
            Integer.parseInt(message.substring(7, 8), 16);

    // Stays at 0.28 and is not persisted when the offset field reads ffff.
    float offset = 0.28f;
    VDIType.CHARGER_BATTERY_STATUS batteryStatus = VDIType.CHARGER_BATTERY_STATUS.NORMAL;

    if (batteryCode == 0x01)
    {
      batteryStatus = VDIType.CHARGER_BATTERY_STATUS.LOW;
    }

    if (!message.substring(0, 4).equalsIgnoreCase("ffff"))
    {
      int offsetInt = Integer.parseInt(message.substring(0, 4), 16);
      // The top bit carries the sign and the low 15 bits the magnitude in units of 0.0001: 0x0010
      // gives 0.0016 and 0x8010 (32784) gives -0.0016.
      if (offsetInt >= Math.pow(2, 15))
      {
        offset = 0 - (float) (offsetInt - Math.pow(2, 15)) * 0.0001f;
      }
      else
      {
        offset = offsetInt * 0.0001f;
      }
      viLog.d("@@@Device", this.serialNumber + " offset " + " value is " + offset);
      setOffset(offset);

      // Persisting the offset lets handleRealtimeFrame and parseCached add it to later
      // temperatures.
      CommonFunction.saveFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", offset);
    }

    // The offset is saved even when the device is inactive, but the listener only hears about it
    // for an active device.
    if (isActive())
    {
      // parsing result
      ChargerInfo chargerInfo = new ChargerInfo(
              this.serialNumber,
              versionCode,
              batteryStatus,
              offset);
      chargerInfo.setMac(mac);
      chargerInfo.setRssi(rssi);
      listener.onChargerInfoUpdate(chargerInfo);
    }

    return true;
  }

  private boolean parseTempFrame(String mac, String message)
  {
    if (message.length() < 8)
    {
      return false;
    }
    // One unit is 1/16 degree, so 0x0170 (368) gives 23.0; unlike the realtime paths, this value
    // is never treated as negative.
    float temp = Integer.parseInt(message.substring(0, 4), 16) * 0.0625f;
    this.battery = Integer.parseInt(message.substring(4, 6), 16);
    // A version byte of "fe" marks an ambient reading, which leaves temperature and
    // firmwareVersion untouched.
    if (message.substring(6, 8).equalsIgnoreCase("fe"))
    {
      this.ambientTemp = temp;
      this.hasAmbientTemp = true;
    }
    else
    {
      this.hasAmbientTemp = false;
      this.temperature = temp;
      this.firmwareVersion = "V" +
              Integer.parseInt(message.substring(6, 7), 16) + "." +
              Integer.parseInt(message.substring(7, 8), 16);
      if (message.length() >= 12)
      {
        int txPower = Integer.parseInt(message.substring(8, 12), 16);
      }
    }

    return true;
  }

  /**
   * nowNanosecond holds seconds, since the result is multiplied by 1000 to give milliseconds. Each
   * currentIndex step above 1 moves back 50 minutes and each index step above 1 moves back 5
   * minutes: now=1000000, currentIndex=2, index=3 gives 1000000-3000-600=996400 s, returned as
   * 996400000 ms.
   */
  private static long historyTimestamp(long nowNanosecond, int currentIndex, int index)
  {
    int minuteGap = 50; // 50 mins
    int secondGap = 60 * 5;// 5 mins

    long resultSeconds = nowNanosecond - (currentIndex - 1) * minuteGap * 60 - (index - 1) * secondGap;

    return resultSeconds * 1000L;
  }

  /**
   * Used by parseCached for inactive devices; it only refreshes lastFrame and neither notifies a
   * listener nor uploads anything.
   */
  private void handleRealtimeFrame(String message, String mac, int rssi, int index) {
    // lastFrame is left unchanged whenever FrameValidator.isValid reports true for the MAC.
    if (FrameValidator.isValid(mac)) {
      return;
    }
    int tempBuff = Integer.parseInt(message.substring(0, 4), 16);
    float temp = tempBuff * 0.0625f;
    // Values from 0xF000 (61440) up are read as 16-bit two's complement: 0xFFF0 (65520) gives
    // -(65535-65520+1)*0.0625 = -1.0.
    if (tempBuff >= 61440)
    {
      temp = -1.0f * ((65535 - (tempBuff & 0x0000FFFF) + 1) * 0.0625f);
    }

    // The display value adds the stored offset, or 0.28 when none has been saved.
    float displayTemp = temp + CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f);
    setOffset(CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f));

    updateTemperature(temp, System.currentTimeMillis());
    float calibrateTemp = calibrate(temp);

    // Realtime Temperature Data
    CacheTempData cacheTempData = new CacheTempData(
            serialNumber,
            displayTemp,
            calibrateTemp,
            System.currentTimeMillis(),
            firmwareVersion,
            battery,
            mac,
            rssi,
            VDIType.FRAME_STATUS.REALTIME);
    cacheTempData.setTemperatureStatus(getTemperatureStatus());

    // Index 255 frames carry battery and firmware in characters 4-7. These fields are updated
    // after cacheTempData is built, so its constructor values are the previous ones and only the
    // patch fields carry the new ones.
    if (index == 255) {
      battery = Integer.parseInt(message.substring(4, 6), 16);
      firmwareVersion = "V" +
              Integer.parseInt(message.substring(6, 7), 16) + "." +
              Integer.parseInt(message.substring(7, 8), 16);
      cacheTempData.setPatchFirmware(firmwareVersion);
      cacheTempData.setPatchBattery(battery);
      this.lastFrame = cacheTempData;
    }  else if(message.substring(4, 8).equalsIgnoreCase("f8f8")){
      this.lastFrame = cacheTempData;
    }else
    {
      this.lastFrame = cacheTempData;
    }
  }

  public String getPassword()
  {
    // CACHED devices always get a fixed password, whatever setPassword stored.
    if (this.getDeviceType() == VDIType.DEVICE_TYPE.CACHED)
    {
      return "on2f1tu8";
    }
    return password;
  }

  public VDIType.DEVICE_TYPE getDeviceType()
  {
    return deviceType;
  }

  public CacheTempData getLastFrame()
  {
    return lastFrame;
  }

  public void setRawData(String data)
  {
    this.rawData = data;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void setDeviceType(VDIType.DEVICE_TYPE type)
  {
    this.deviceType = type;
  }

  /**
   * Packs one reading into a VitalData tagged DeviceModel.VV200 and posts it through a new
   * Uploader.
   */
  public void uploadVitalData(String macAddress, String serialNumber,
                              long timestamp, long receiveTimestamp,
                              float rawTemperature, float displayTemperaturem,
                              String firmwareVersion, int rssi, int battery, boolean isHistory, VDIType.TEMPERATURE_STATUS status
  )
  {
    VitalData data = new VitalData();

    data.deviceID = macAddress;
    data.deviceModel = DeviceModel.VV200;
    data.deviceName = serialNumber;
    data.deviceSN = serialNumber;
    data.time = timestamp;
    data.putData(DataType.DataKey.time, timestamp);
    data.putData(DataType.DataKey.receiveTime, receiveTimestamp);
    data.putData(DataType.DataKey.flash, isHistory);
    data.putData("fw", firmwareVersion);
    // History readings are stored with rssi -1.
    data.putData("rssi", isHistory ? -1 : rssi);
    data.putData("battery", battery);
    data.putData("rawTemp", "" + rawTemperature);
    data.putData("displayTemp", "" + displayTemperaturem);
    data.putData("displayTemp", "" + displayTemperaturem);
    // The status is stored by enum ordinal, so reordering TEMPERATURE_STATUS changes stored
    // values.
    data.putData("temperatureStatus", status.ordinal());

    Uploader uploader = new Uploader();
    uploader.postDataSaveEvent(data);
  }

  public boolean parseCached(String macAddresss, int rssi, VDICommonBleListener listener)
  {
    // At least 28 characters are needed to read the index byte at characters 26-27.
    if (rawData.isEmpty() || rawData.length() < 28)
    {
      return false;
    }

    int dataLen = Integer.parseInt(rawData.substring(14, 16), 16); // Data Length
    // The length byte at characters 14-15 counts 6 header bytes that are removed here: 0x10 (16)
    // gives realLen 10 and remainLen 20 hex characters.
    int realLen = dataLen - 1 - 4 - 1;
    int remainLen = realLen * 2;

    int index = Integer.parseInt(rawData.substring(26, 28), 16);
    // Index 0xFF frames read a fixed 20-character ciphertext at 42-61 and so need 62 characters;
    // other frames need 28 plus remainLen.
    if (remainLen < 0 || rawData.length() < ((index == 0xFF) ? 62 : 28 + remainLen))
    {
      return false;
    }
    String indexStr = rawData.substring(26, 28);

    String nonce8 = rawData.substring(18, 26);

    String nonce16;

    if (index == 0xFF)
    {
      nonce16 = rawData.substring(6, 16) + rawData.substring(26, 42);
    }
    else
    {
      // Non-0xFF frames build the nonce from the header, fixed filler bytes and the index byte
      // instead of characters 26-41.
      nonce16 = rawData.substring(6, 16) + "ff" + "060504030201" + indexStr;
    }

    String key = rawData.substring(10, 26);

    String miNo = (index == 0xFF) ?
            rawData.substring(42, 62)
            :
            rawData.substring(28, 28 + remainLen);

    String result = Decryptor.decrypt(
            "on2f1tu8",
            nonce8,
            nonce16,
            key,
            miNo, 4);

    // "-1" is the decrypt failure value.
    if (result == "-1")
    {
      viLog.d("@@@Device", "decrypt false");
      return false;
    }
    if (result.length() < 8)
    {
      return false;
    }
    viLog.d("@@@Device", "decrypt " + result);
    // Measured once, before either branch runs.
    long timeDiff = System.currentTimeMillis() - getLastSeenTime();
    if (!isActive())
    {
      //handle realtime temperature in cache
      handleRealtimeFrame(result,macAddresss,rssi,index);
    }

    // Integer division means more than 2 s must pass: 2999 ms gives 2 and is skipped, 3000 ms
    // gives 3 and is processed.
    if (isActive() && timeDiff / 1000 > 2)
    {
      int tempBuff = Integer.parseInt(result.substring(0, 4), 16);
      float temp = tempBuff * 0.0625f;
      if (tempBuff >= 61440)
      {
        temp = (65535 - (tempBuff & 0x0000FFFF) + 1) * 0.0625f * -1.0f;
      }

      float displayTemp = temp + CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f);
      setOffset(CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f));

      updateTemperature(temp, System.currentTimeMillis());
      float calibrateTemp = calibrate(temp);

      // Realtime Temperature Data
      CacheTempData cacheTempData = new CacheTempData(
              this.serialNumber,
              displayTemp,
              calibrateTemp,
              System.currentTimeMillis(),
              this.firmwareVersion,
              this.battery,
              macAddresss,
              rssi,
              VDIType.FRAME_STATUS.REALTIME);
      cacheTempData.setTemperatureStatus(getTemperatureStatus());

      // Index 255 frames carry battery and firmware and are reported as a realtime update.
      if (index == 255)
      {
        this.battery = Integer.parseInt(result.substring(4, 6), 16);
        this.firmwareVersion = "V" +
                Integer.parseInt(result.substring(6, 7), 16) + "." +
                Integer.parseInt(result.substring(7, 8), 16);
        cacheTempData.setPatchFirmware(firmwareVersion);
        cacheTempData.setPatchBattery(this.battery);
        this.lastFrame = cacheTempData;
        listener.onCachedRealTemperatureUpdated(cacheTempData);
        uploadVitalData(cacheTempData.getMacAddress(), cacheTempData.getSerialNumber(), cacheTempData.getTimestamp(), System.currentTimeMillis(),
                cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getRssi(), cacheTempData.getPatchBattery(), false, cacheTempData.temperatureStatus);
      } else
      {
        // Other frames upload the realtime reading first. Characters 4-7 then hold either the f8f8
        // marker or the first history temperature.
        uploadVitalData(cacheTempData.getMacAddress(), cacheTempData.getSerialNumber(), cacheTempData.getTimestamp(), System.currentTimeMillis(),
                cacheTempData.getRawTemperature(), cacheTempData.getDisplayTemperature(), cacheTempData.getPatchFirmware(), cacheTempData.getRssi(), cacheTempData.getPatchBattery(), false, cacheTempData.temperatureStatus);
        String realtime = result.substring(4, 8);
        if (realtime.equalsIgnoreCase("f8f8"))
        {
          // Realtime Temperature
          this.lastFrame = cacheTempData;
          // With no history, the listener receives a null list.
          listener.onCachedHistoryTemperatureUpdated(cacheTempData, null);
          return true;
        }

        ArrayList<CacheTempData> tempDataArrayList = new ArrayList<CacheTempData>();
        // Time in seconds, moved back 12 s per index step; historyTimestamp then moves it back
        // further.
        long historyTimeStart = System.currentTimeMillis() / 1000 - (index * 12);

        int historyTemBuff = Integer.parseInt(result.substring(4, 8), 16);
        float historyTemp;
        if (historyTemBuff >= 61440)
        {
          historyTemp = (65535 - (historyTemBuff & 0x0000FFFF) + 1) * 0.0625f * -1.0f;
        }
        else
        {
          historyTemp = historyTemBuff * 0.0625f;
        }

        float historyDisplayTemp = historyTemp + CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f);

        // History entries carry -1 as raw temperature and battery.
        CacheTempData historyTempData = new CacheTempData(
                serialNumber,
                -1,
                historyDisplayTemp,
                historyTimestamp(historyTimeStart, index, 1),
                this.firmwareVersion,
                -1,
                macAddresss,
                rssi,
                VDIType.FRAME_STATUS.HISTORY);

        tempDataArrayList.add(historyTempData);
        uploadVitalData(cacheTempData.getMacAddress(), this.serialNumber, historyTimestamp(historyTimeStart, index, 1), System.currentTimeMillis(),
                historyDisplayTemp, -1, this.firmwareVersion, rssi, -1, true, cacheTempData.temperatureStatus);
        float result1 = historyTemp;
        boolean continuteMinute = true;
        // Each following byte is a signed delta in 1/16 degree, added to the running value. i
        // starts at 2 so timestamps continue after the first entry, and the loop stops at
        // realLen-6 or at the end of result.
        for (int i = 2; i < realLen - 4 - 2 && (i - 2) * 2 + 10 <= result.length(); i++)
        {
          int unit = Integer.parseInt(result.substring((i - 2) * 2 + 8, (i - 2) * 2 + 10), 16);
          // Converts the byte to int8: 0xFE (254) becomes -2, or -0.125 degrees.
          if (unit > 127) unit = unit - 256; // int8
          // 127 or -128 marks a gap. The marker and the next byte are skipped, but both still
          // advance i, which keeps the timestamp spacing. Deltas 02,7F,05,03 add +0.125 at i=2,
          // skip i=3 and 4, then add +0.1875 at i=5.
          if (unit == 127 || unit == -128)
          {
            continuteMinute = false;
            continue;
          }
          else if (continuteMinute == false)
          {
            continuteMinute = true;
            continue;
          }

          result1 = result1 + unit * 0.0625f;

          float displayTemp1 = result1 + CommonFunction.getFloatPreferenceValue(this.serialNumber + "V200OffsetPrefix", 0.28f);

          CacheTempData historyTempdata = new CacheTempData(
                  serialNumber,
                  -1,
                  displayTemp1,
                  historyTimestamp(historyTimeStart, index, i),
                  this.firmwareVersion,
                  -1,
                  macAddresss,
                  rssi,
                  VDIType.FRAME_STATUS.HISTORY);

          tempDataArrayList.add(historyTempdata);
          uploadVitalData(cacheTempData.getMacAddress(), serialNumber, historyTimestamp(historyTimeStart, index, i), System.currentTimeMillis(),
                  displayTemp1, -1, this.firmwareVersion, rssi, -1, true, cacheTempData.temperatureStatus);
        }
        this.lastFrame = cacheTempData;
        listener.onCachedHistoryTemperatureUpdated(cacheTempData, tempDataArrayList);
      }
    }

    return true;
  }

  /*
   Decrypt an advertisement and parse it as charger info (compensation) message
   */
  public boolean handleCompensation(String advertise, String mac, int rssi, VDICommonBleListener listener)
  {
    String password = getPassword();
    if (password.isEmpty())
    {
      viLog.d("@@@Device", "password empty for decrypt compenTemp" );
      return false;
    }

    // 62 characters are needed to read the ciphertext at characters 42-61.
    if (advertise.length() < 62)
    {
      return false;
    }

    String nonce8 = advertise.substring(18, 26);
    String nonce16 = advertise.substring(6, 16) + advertise.substring(26, 42);
    String key = advertise.substring(10, 26);
    String miNo = advertise.substring(42, 62);

    //decrypt
    String result = Decryptor.decrypt(
            password,
            nonce8,
            nonce16,
            key,
            miNo, 4);

    if (result == "-1")
    {
      viLog.d("@@@Device", "decrypt compenTemp fail");
      return false;
    }
    // Only messages tagged 0a18 at characters 10-13 are parsed as charger info.
    if (advertise.substring(10, 14).equalsIgnoreCase("0a18"))
    {
      return parseChargerInfo(mac, rssi, nonce8, result, listener);
    }

    viLog.d("@@@Device", "not compenTemp message");
    return false;
  }

  public boolean parseWithPassword()
  {
    String password = getPassword();
    if (password.isEmpty())
    {
      return false;
    }

    return parseWithKey(password);
  }

  public boolean parseWithKey(String password)
  {
    if (rawData.isEmpty())
    {
      return false;
    }

    if (rawData.length() < 62)
    {
      return false;
    }

    String nounce8 = rawData.substring(18, 26);
    String nounce16 = rawData.substring(6, 16) + rawData.substring(26, 42);
    String key = rawData.substring(10, 26);

    String miNo = rawData.substring(42, 62);

    String result = Decryptor.decrypt(
            password,
            nounce8,
            nounce16,
            key,
            miNo, 4);

    // On failure, one retry is made with 'l' and '1' swapped. If any 'l' is present, every 'l'
    // becomes '1' ("ab1l" gives "ab11"); otherwise every '1' becomes 'l'.
    if (result == "-1" && (password.contains("l") || password.contains("1")))
    {
      String bindPassword;
      if (password.contains("l"))
      {
        bindPassword = password.replace("l", "1");
      }
      else
      {
        bindPassword = password.replace("1", "l");
      }
      result = Decryptor.decrypt(
              bindPassword,
              nounce8,
              nounce16,
              key,
              miNo, 4);
    }

    if (result == "-1")
    {
      return false;
    }

    // Only 0918-tagged frames are parsed; any other tag returns false even after a successful
    // decrypt.
    if (rawData.substring(10, 14).equalsIgnoreCase("0918"))
    {
      return parseTempFrame(nounce8, result);
    }

    return false;
  }

  @Override
  public void reset()
  {
    super.reset();
    this.password = "";
    timeCounter = -1;

    // Clears the stored nonce preference for this serial number along with the password and
    // counter.
    CommonFunction.saveStringPreferenceValue("Patch" + this.serialNumber + "Nonce", "");
  }

  /**
   Constructor
   @param address device address
   @param sn device serial number
   @param lastSeenTime device last seen time
   */
  public V200Device(String address, String sn, long lastSeenTime)
  {
    super(address, sn, lastSeenTime);
  }

  @Override
  public void advanceTime(long newTime)
  {
    super.advanceTime(newTime);
    if (timeCounter != -1)
    {
      long nTime = System.currentTimeMillis();
      // Counts how many whole temperatureInterval periods fit between newTime and now and adds
      // them to the counter.
      long dltMs = nTime - newTime;
      long scans = dltMs / VDIBleThermometer.temperatureInterval;
      timeCounter += scans;
    }
  }
}
