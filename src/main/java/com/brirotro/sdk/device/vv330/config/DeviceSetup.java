/*
 * Keeps boolean feature flags in the default VivaLINKMMKV store, so they persist between calls.
 * Each key is a device id plus a fixed suffix, which gives each setting a separate value per
 * device. The ete-result fallback and the pulse-wave flag use a shared "all" prefix instead. One
 * lazily created instance serves all callers, and each getter returns false when nothing was
 * stored.
 */
package com.brirotro.sdk.device.vv330.config;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.open.VivaLINKMMKV;

public class DeviceSetup {

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM runs that
     * initialisation once even across threads.
     */
    private static class SingletonHolder {
        private static final DeviceSetup INSTANCE = new DeviceSetup();
    }

    private DeviceSetup() {
    }

    final public static DeviceSetup getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The device must be non-null, since its getId is called directly.
     */
    private String getKeyFromTenRRAlgoEnable(Device device) {
        return device.getId() + "_TenRRAlgoEnable";
    }

    private String getKeyFromAnimalHrAlgoEnable(Device device) {
        return device.getId() + "_AnimalHrAlgo";
    }

    private String getKeyEteResultEnable(Device device) {
        // A null device maps to the global key "all". Device id "42" maps to
        // "42_eteResult_enable".
        return device == null ? "all" : device.getId() + "_eteResult_enable";
    }

    public void setCloseTenFSInputRRAlgo(Device device, boolean isEnable) {
        VivaLINKMMKV.defaultMMKV().putBoolean(getKeyFromTenRRAlgoEnable(device),
                isEnable);
    }

    /**
     * Returns a boxed Boolean, but the false default means it never yields null here.
     */
    public Boolean isCloseTenFSInputRRAlgo(Device device) {
        return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyFromTenRRAlgoEnable(device),
                false);
    }


    public void setAnimalHrAlgoEnable(Device device, boolean isEnable) {
        VivaLINKMMKV.defaultMMKV().putBoolean(getKeyFromAnimalHrAlgoEnable(device),
                isEnable);
    }

    public Boolean isAnimalHrAlgoEnable(Device device) {
        return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyFromAnimalHrAlgoEnable(device),
                false);
    }


    /**
     * A stored device value wins even when it is false, so the global value applies only to
     * devices with no entry.
     */
    public boolean isEteResultEnable(Device device) {
        // Without a device-specific value, fall back to the global setting
        if (!VivaLINKMMKV.defaultMMKV().contains(getKeyEteResultEnable(device)))
            return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyEteResultEnable(null), false);
        else {
            return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyEteResultEnable(device), false);
        }
    }

    /**
     * Passing null writes the global value that isEteResultEnable falls back to.
     */
    public void setEteResultEnable(Device device, boolean isEnable) {
        VivaLINKMMKV.defaultMMKV().putBoolean(getKeyEteResultEnable(device),
                isEnable);
    }


    /**
     * The key has no device part, so one value covers every device.
     */
    private String getKeyPulsewaveEnable() {
        return "all" + "_pulsewaveEnable";
    }

    public void setPulsewaveEnable(boolean isEnable) {
        VivaLINKMMKV.defaultMMKV().putBoolean(getKeyPulsewaveEnable(),
                isEnable);
    }

    public boolean isPulsewaveEnable() {
        return VivaLINKMMKV.defaultMMKV().getBoolean(getKeyPulsewaveEnable(),
                false);
    }
}
