/*
 * Groups Android runtime permission names into arrays so that callers can request a whole
 * feature's permissions in one call.
 */
package app.ui;

public class Permissions {

    public static final String[] locationPermissions = new String[] {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * These three Bluetooth permissions are requested at runtime only from Android 12 (API 31).
     */
    public static final String[] bluetoothPermissions = new String[] {
            android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_ADVERTISE
    };

    public static final String[] storagePermissions = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] cameraPermissions = new String[] {
            android.Manifest.permission.CAMERA,
    };

    /**
     * Holds the same two entries as storagePermissions.
     */
    public static final String[] legacyStoragePermissions = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Holds the same single entry as cameraPermissions and cameraAccessPermissions.
     */
    public static final String[] legacyCameraPermissions = new String[] {
            android.Manifest.permission.CAMERA,
    };

    /**
     * READ_MEDIA_IMAGES exists only from Android 13 (API 33).
     */
    public static final String[] mediaImagePermissions = new String[] {
            android.Manifest.permission.READ_MEDIA_IMAGES,
    };

    public static final String[] cameraAccessPermissions = new String[] {
            android.Manifest.permission.CAMERA,
    };
}
