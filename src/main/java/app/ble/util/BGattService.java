/*
 * Builds a snapshot of one GATT service discovery. The constructor accepts the discovered services
 * only when the gatt is non-null and the status is GATT_SUCCESS, and collectServices keeps those
 * the ServiceRegistry knows plus the device information service. Characteristics of kept services
 * are sorted into read, write, notify and all queues, which can overlap. findKnownServiceUuid then
 * picks the main service using a static list of known UUIDs shared by every instance. When
 * discovery is rejected the collections stay null, so callers should check isDiscovered or use the
 * null-tolerant has methods.
 */
package app.ble.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

import app.ble.uuid.BleUuids;
import app.ble.uuid.ServiceRegistry;

/** Android BLE. */
@SuppressLint("NewApi")
public class BGattService {

  /**
   * Chosen by findKnownServiceUuid; stays null when no kept service is in the known list or when
   * discovery was rejected.
   */
  private UUID mainServiceUuid;
  /**
   * UUIDs of the kept services, in discovery order.
   */
  private List<UUID> serviceUuids;

  /**
   * A characteristic can sit in several of these queues at once, since each property is tested
   * separately.
   */
  private Queue<BluetoothGattCharacteristic> writeCharacteristics;
  private Queue<BluetoothGattCharacteristic> readCharacteristics;
  private Queue<BluetoothGattCharacteristic> notifyCharacteristics;
  private Queue<BluetoothGattCharacteristic> allCharacteristics;

  /**
   * True only if at least one characteristic of a kept service exposes a descriptor.
   */
  private boolean discovered;
  private Map<UUID, UUID> uuidMap;

  private static final UUID VENDOR_SERVICE_UUID = UUID
      .fromString("0000A500-0000-1000-8000-00805f9b34fb");

  private static final UUID DEVICE_INFO_SERVICE_UUID = UUID
      .fromString("0000180a-0000-1000-8000-00805f9b34fb");

  private static final UUID CLIENT_CONFIG_UUID = UUID
      .fromString("00002902-0000-1000-8000-00805f9b34fb");

  /**
   * Static, so UUIDs registered through addKnownServiceUuid affect main-service selection for
   * every instance built afterwards.
   */
  private static List<UUID> knownServiceUuids = new ArrayList<>();

  /**
   * BGattService ctor.
   * @param gatt gatt
   * @param status status
   */
  public BGattService(BluetoothGatt gatt, int status) {
    // Collections are created only on success, so a null gatt or a failed status leaves every
    // collection getter returning null and discovered false.
    boolean isDiscoveredSucceed = false;

    if (gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
      List<BluetoothGattService> services = gatt.getServices();
      this.serviceUuids = new ArrayList<>();
      this.readCharacteristics = new LinkedList<>();
      this.writeCharacteristics = new LinkedList<>();
      this.notifyCharacteristics = new LinkedList<>();
      this.allCharacteristics = new LinkedList<>();
      this.uuidMap = new ConcurrentSkipListMap<>();

      isDiscoveredSucceed = collectServices(services);
    }

    this.discovered = isDiscoveredSucceed;
  }

  /**
   * Returns whether any descriptor was seen; a null or empty list returns false and leaves the
   * main service unset.
   */
  private boolean collectServices(List<BluetoothGattService> services) {
    boolean isDiscoveredSucceed = false;

    if (services != null && services.size() != 0) {
      for (BluetoothGattService bluetoothGattService : services) {
        // Services outside the registry that are not the device information service are skipped
        // together with their characteristics.
        if (ServiceRegistry.getInstance().isKnownService(bluetoothGattService.getUuid())
            || BleUuids.DEVICE_INFO_SERVICE_UUID.equals(bluetoothGattService.getUuid())) {
          if (bluetoothGattService.getUuid() != null) {
            this.serviceUuids.add(bluetoothGattService.getUuid());
          }

          List<BluetoothGattCharacteristic> allOfCharacteristics = bluetoothGattService
              .getCharacteristics();
          for (BluetoothGattCharacteristic characteristic : allOfCharacteristics) {
            this.allCharacteristics.add(characteristic);

            if (BleUtils.isReadable(characteristic)) {
              this.readCharacteristics.add(characteristic);
            }

            if (BleUtils.isWritable(characteristic)) {
              this.writeCharacteristics.add(characteristic);
            }

            List<BluetoothGattDescriptor> descriptors = characteristic
                .getDescriptors();
            if (descriptors != null) {
              for (BluetoothGattDescriptor descriptor : descriptors) {
                // Only the client configuration descriptor can put a characteristic in the notify
                // queue, and only if the characteristic also has indicate or notify properties.
                final boolean clientConfig = descriptor.getUuid()
                    .equals(BleUuids.CLIENT_CONFIG_UUID);
                if (clientConfig) {
                  if (BleUtils.isIndicateOrNotify(characteristic)) {
                    this.notifyCharacteristics.add(characteristic);
                  }
                }

                // Set for any descriptor, not only the client configuration one, so discovery
                // counts as succeeded once a single descriptor exists.
                isDiscoveredSucceed = true;
              }
            }
          }
        }
      }

      // Runs after the loop so the main service is chosen from the complete list of kept services.
      final UUID mainServiceUuid = findKnownServiceUuid(this.serviceUuids);
      setMainServiceUuid(mainServiceUuid);
    }

    return isDiscoveredSucceed;
  }

  /**
   * Prefers the vendor service when both lists hold it; otherwise returns the first discovered
   * UUID that also appears in the known list. Example: discovered [A, B] and known [B, A] give A;
   * with nothing in common the result is null.
   */
  private UUID findKnownServiceUuid(List<UUID> uuidS) {
    UUID serviceUuid = null;
    if (uuidS != null && uuidS.size() != 0 && knownServiceUuids != null) {
      if (uuidS.contains(VENDOR_SERVICE_UUID)
          && knownServiceUuids.contains(VENDOR_SERVICE_UUID)) {
        return VENDOR_SERVICE_UUID;
      }
      if (knownServiceUuids == null || knownServiceUuids.size() == 0) {
        return null;
      }
      for (UUID uuid : uuidS) {
        for (UUID knownUuid : knownServiceUuids) {
          if (uuid.equals(knownUuid)) {
            serviceUuid = knownUuid;
            return serviceUuid;
          }
        }
      }
    }
    return serviceUuid;
  }

  /**
   * Null and duplicate UUIDs are ignored.
   */
  public static void addKnownServiceUuid(UUID knownServiceUuid) {
    if (BGattService.knownServiceUuids != null && knownServiceUuid != null) {
      if (!BGattService.knownServiceUuids.contains(knownServiceUuid)) {
        knownServiceUuids.add(knownServiceUuid);
      }
    }
  }

  public List<UUID> getServiceUuids() {
    return serviceUuids;
  }

  public void setMainServiceUuid(UUID mainServiceUuid) {
    this.mainServiceUuid = mainServiceUuid;
  }

  public Queue<BluetoothGattCharacteristic> getReadCharacteristics() {
    return readCharacteristics;
  }

  public Queue<BluetoothGattCharacteristic> getWriteCharacteristics() {
    return writeCharacteristics;
  }

  public Queue<BluetoothGattCharacteristic> getNotifyCharacteristics() {
    return notifyCharacteristics;
  }

  public boolean isDiscovered() {
    return discovered;
  }

  /**
   * Null-checked, so it also answers false on an instance whose discovery was rejected.
   */
  public boolean hasReadCharacteristics() {
    return readCharacteristics != null && readCharacteristics.size() != 0;
  }

  public boolean hasNotifyCharacteristics() {
    return notifyCharacteristics != null && notifyCharacteristics.size() != 0;
  }

  public UUID getMainServiceUuid() {
    return mainServiceUuid;
  }

  @Override
  public String toString() {
    return "BGattService [isDiscoveredSucceed=" + discovered
        + ", mainService=" + mainServiceUuid + ",serviceCount=" + (
        serviceUuids != null ? serviceUuids.size() : 0) + "]";
  }
}
