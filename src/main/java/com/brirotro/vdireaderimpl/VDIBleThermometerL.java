/*
 * Runs BLE scans through the Android LE scanner API for the base thermometer driver and forwards
 * each scan record to onScanRecord. checkBle must return RESULT_OK first: it checks runtime
 * permissions by API level, fetches the adapter and only then obtains leScanner. startLeScan and
 * stopLeScan use leScanning so a scan is not started twice or stopped while idle. While discovery
 * is active the scan uses createScanFilters; otherwise it filters by the addresses of active
 * devices or falls back to the full filter list.
 */
package com.brirotro.vdireaderimpl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.brirotro.vdireader.VDIType;
import com.brirotro.vdiutility.viLog;

import java.util.ArrayList;
import java.util.List;

/**
 Driver for BLE-scanning/sensor-detecting/querying under Android L and above
 */
public class VDIBleThermometerL extends VDIBleThermometer
{
  /**
   * Forwards device, RSSI and raw record bytes from single results; batch results are only logged.
   */
  @SuppressLint("NewApi")
  private ScanCallback scanCallback = new ScanCallback()
  {
    @Override
    public void onBatchScanResults(List<ScanResult> results)
    {
      viLog.d("@@@VDIBleThermometerL", "onBatchScanResults");
    }

    @Override
    public void onScanFailed(int errorCode)
    {
      viLog.d("@@@VDIBleThermometerL", "onScanFailed: " + errorCode);
      // Clearing the flag lets the next startLeScan try again.
      leScanning = false;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
      // Results without a scan record are dropped.
      if (null != result.getScanRecord())
      {
        onScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
      }
    }
  };

  private BluetoothLeScanner leScanner = null;
  /**
   * Low-latency mode is used for every startScan call.
   */
  private ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
  /**
   Create scan filter by single service UUID
   @param serviceUuid service UUID used as filter
   @return scan filter initialized with given service UUID value
   */
  @SuppressLint("NewApi")
  private ScanFilter createServiceFilter(String serviceUuid)
  {
    ScanFilter.Builder builder = new ScanFilter.Builder();

    // An all-ones mask requires the whole 128-bit UUID to match exactly.
    builder.setServiceUuid(ParcelUuid.fromString(serviceUuid), ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF"));
    return builder.build();
  }

  @Override
  @SuppressLint("NewApi")
  public boolean startLeScan()
  {
    // A scan that is already running counts as success and nothing new is started.
    if (true == leScanning)
    {
      return true;
    }
    else if (null == bluetoothAdapter)
    {
      viLog.e("@@@VDIBleThermometerL", "null bluetooth adapter");
      return false;
    }
    else if (!bluetoothAdapter.isEnabled())
    {
      viLog.w("@@@VDIBleThermometerL", "adapter is disabled");
      return false;
    }
    else if (null != leScanner)
    {
      if (true == discoveryActive)
      {
        // From API 31, startScan needs the BLUETOOTH_SCAN runtime permission; without it the
        // method returns false and leScanning stays false.
        if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
          viLog.e("@@@VDIBleThermometerL", "no BLUETOOTH_SCAN permission");
          return  false;
        }
        leScanner.startScan(createScanFilters(), scanSettings, scanCallback);
      }
      else
      {
        // With discovery off and no known devices there is nothing to scan for.
        if (0 >= devices.size())
        {
          viLog.i("@@@VDIBleThermometerL", "No device discovery and no device active temperature update now");
          return false;
        }

        // Set true as soon as any device is active and not suspended.
        boolean inSuspendDevice = false;
        for (BaseDevice it : devices)
        {
          if ((true == it.isActive()) && (true != it.isSuspended()))
          {
            inSuspendDevice = true;
            break;
          }
        }

        if (true == suspended)
        {
          // While the driver is suspended, classic discovery is also started on the adapter.
          bluetoothAdapter.startDiscovery();
        }

        // Address filters are used only when no device is active and unsuspended and the driver is
        // not active. Each active device adds its primary and secondary address.
        if (true != inSuspendDevice && true != active)
        {
          viLog.d("@@@VDIBleThermometerL", "lescanner filter scan ");
          List<ScanFilter> filters = new ArrayList<ScanFilter>();
          for (BaseDevice it : devices)
          {
            if (true == it.isActive())
            {
              filters.add(new ScanFilter.Builder().setDeviceAddress(it.getAddress()).build());
              filters.add(new ScanFilter.Builder().setDeviceAddress(it.getSecondaryAddress()).build());
            }
          }
          if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            viLog.e("@@@VDIBleThermometerL", "no BLUETOOTH_SCAN permission");
            return  false;
          }
          leScanner.startScan(filters, scanSettings, scanCallback);
        }
        else
        {
          viLog.d("@@@VDIBleThermometerL", "lescanner fully scan ");
          if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            viLog.e("@@@VDIBleThermometerL", "no BLUETOOTH_SCAN permission");
            return  false;
          }
          if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            viLog.e("@@@VDIBleThermometerL", "no BLUETOOTH_SCAN permission");
            return  false;
          }
          leScanner.startScan(createScanFilters(), scanSettings, scanCallback);
        }
      }
      viLog.i("@@@VDIBleThermometerL", "attempt to start LE scan");
      // Set once startScan has been issued; a later failure arrives through onScanFailed, which
      // clears it.
      leScanning = true;
      return true;
    }
    else
    {
      viLog.e("@@@VDIBleThermometerL", "null Le scanner");
      return false;
    }
  }

  @Override
  @SuppressLint("NewApi")
  public void stopLeScan()
  {
    if (true != leScanning)
    {
      return;
    }
    else if (null == bluetoothAdapter)
    {
      return;
    }
    else if (!bluetoothAdapter.isEnabled())
    {
      viLog.w("@@@VDIBleThermometerL", "adapter is disabled");
      // With the adapter disabled, only the flag is cleared and stopScan is not called.
      leScanning = false;
      return;
    }
    else if (null != leScanner)
    {
      viLog.i("@@@VDIBleThermometerL", "attemp to stop LE scan");
      if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
        viLog.e("@@@VDIBleThermometerL", "no BLUETOOTH_SCAN permission");
        // leScanning stays true here, so a later stopLeScan will try again.
        return;
      }
      leScanner.stopScan(scanCallback);
      leScanning = false;
    }
    else
    {
      viLog.e("@@@VDIBleThermometerL", "null LE scanner");
    }
  }

  /**
   Create filter list for LE scanning
   @return filter list for LE scanning
   */
  @SuppressLint("NewApi")
  public List<ScanFilter> createScanFilters()
  {
    // Scan results pass when they match any filter in the list.
    List<ScanFilter> result = new ArrayList<ScanFilter>();
    ScanFilter.Builder builder = new ScanFilter.Builder();
    // Empty data matches any manufacturer payload under ID 0x004C.
    builder.setManufacturerData(0x004C, new byte[0]);
    result.add(builder.build());
    result.add(createServiceFilter("8f000104-6418-4d51-a056-6976614c6e6b"));

    result.add(createServiceFilter("8f000103-6418-4d51-a056-6976614c6e6b"));
    result.add(createServiceFilter("00001809-0000-1000-8000-00805F9B34FB"));
    result.add(createServiceFilter("0000180a-0000-1000-8000-00805F9B34FB"));
    result.add(createServiceFilter("0000180c-0000-1000-8000-00805F9B34FB"));

    return result;
  }

  /**
   LE scanner based driver constructor
   @param ctx related Android context
   */
  @SuppressLint("NewApi")
  public VDIBleThermometerL(Context ctx)
  {
    super(ctx);
    viLog.i("@@@VDIBleThermometerL", "constructor");
  }

  @Override
  @SuppressLint("NewApi")
  public VDIType.CHECKBLE_STATUS_TYPE checkBle()
  {
    viLog.d("@@@VDIBleThermometerL", "enableBLE ()");
    VDIType.CHECKBLE_STATUS_TYPE result;

    // Each failing permission check returns its status before the adapter is touched.
    if (Build.VERSION.SDK_INT >= 31)
    { //Check BLUETOOTH_SCAN
      if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) !=
              PackageManager.PERMISSION_GRANTED) {
        result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_BLUETOOTH_SCAN_NOT_ENABLE;
        return result;
      }
      if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) !=
              PackageManager.PERMISSION_GRANTED) {
        result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_BLUETOOTH_CONNECT_NOT_ENABLED;
        return result;
      }
    }
    else if (Build.VERSION.SDK_INT >= 23)
    { //Check Location
      if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
              PackageManager.PERMISSION_GRANTED) {
        result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_LOCATION_NOT_ENABLED;
        return result;
      }
      // Above API 28, fine location is required as well.
      if ((Build.VERSION.SDK_INT > 28) && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
              PackageManager.PERMISSION_GRANTED)) {
        result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_LOCATION_NOT_ENABLED;
        return result;
      }
    }

    // A null context gives a null adapter, reported as SYSTEM_NOT_SUPPORT_BLE.
    bluetoothAdapter = (null != context) ?
            ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : null;
    if (null == bluetoothAdapter)
    {
      result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_NOT_SUPPORT_BLE;
    }
    else if (true != bluetoothAdapter.isEnabled())
    {
      result = VDIType.CHECKBLE_STATUS_TYPE.SYSTEM_BLE_NOT_ENABLED;
    }
    else
    {
      // leScanner is only set here, so startLeScan reports a null scanner until checkBle has
      // returned RESULT_OK.
      leScanner = bluetoothAdapter.getBluetoothLeScanner();
      result = VDIType.CHECKBLE_STATUS_TYPE.RESULT_OK;
    }

    return result;
  }

  @Override
  public void destroy()
  {
    viLog.d("@@@VDIBleThermometerL", "destroy");
    super.destroy();
    // Releases the scanner and settings after the base class cleanup.
    leScanner = null;
    scanSettings = null;
  }
}
