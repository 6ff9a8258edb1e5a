/*
 * Keeps one native posture instance per sensor id and model flag in a shared static map. The first
 * getDetector call creates the instance and loads stored sitting and lying calibration into it
 * from PostureHandler. Callers pass the returned handle to detectPosture or to the calibration
 * natives. destroyDetector removes the map entry and frees the instance. The methods that change
 * the map are synchronized on the class, so creating, initialising and destroying for a key do not
 * interleave.
 */
package com.brirotro.sdk.core.posture;

import com.brirotro.sdk.core.Library;
import com.brirotro.sdk.data.stream.posture.PostureHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PostureDetector {
    /**
     * Maps each key built by getKey to its native handle. It is static, so every sensor shares it
     * for the life of the class.
     */
    static Map<String, Long> detectorMap = new ConcurrentHashMap<>();

    /**
     * Takes a raw handle rather than a sensor id, so it does no map lookup. PostureState.fromValue
     * converts the native int code.
     */
    public static PostureState detectPosture(long detector, int[] ecg, int[] axis_x, int[] axis_y, int indexGap, int magnification) {
        return PostureState.fromValue(detect_posture(detector, ecg, axis_x, axis_y, indexGap, magnification));
    }

    /**
     * The containsKey check plus the null check on remove make a repeat call for the same key do
     * nothing, so this path destroys each instance at most once.
     */
    public static synchronized void destroyDetector(String sensorId, boolean isVv330) {
        String key = getKey(sensorId, isVv330);
        if (!detectorMap.containsKey(key)) {
            return;
        }
        Long destroy = detectorMap.remove(key);
        if (destroy != null) {
            destroy_posture_instance(destroy);
        }
    }

    /**
     * For example, the first call for ("A", true) creates an instance, stores it under
     * posture_detector_key_A_true and applies calibration. Later calls return that same handle
     * until destroyDetector runs.
     */
    public static synchronized long getDetector(String sensorId, boolean isVv330) {
        String key = getKey(sensorId, isVv330);
        Long detector = detectorMap.get(key);
        if (detector == null) {
            long instance = create_posture_instance();
            detectorMap.put(key, instance);
            // This must follow the put, because initDetectorParam looks the instance up in the map
            // and returns early when it is absent.
            initDetectorParam(sensorId, isVv330);
            detector = instance;
        }
        return detector;
    }

    /**
     * The flag is part of the key, so one sensor id with true and with false gets two independent
     * instances.
     */
    private static String getKey(String sensorId, boolean isVv330) {
        return "posture_detector_key_" + sensorId + "_" + isVv330;
    }

    /**
     * Also usable on an existing instance to re-apply the currently stored calibration. It does
     * nothing when no instance exists for the key.
     */
    public static synchronized void initDetectorParam(String sensorId, boolean isVv330) {
        String key = getKey(sensorId, isVv330);
        Long detector = detectorMap.get(key);
        if (detector == null) {
            return;
        }
        // Each parameter set is pushed to native code only when PostureHandler returns one;
        // otherwise the instance keeps its current values.
        ParamSitting sittingParam = PostureHandler.getSittingParam(sensorId);
        if (sittingParam != null) {
            init_sitting_param(detector, sittingParam);
        }
        ParamLying lyingParam = PostureHandler.getLyingParam(sensorId);
        if (lyingParam != null) {
            init_lying_param(detector, lyingParam);
        }
    }

    /**
     * return ptr of long
     */
    static native long create_posture_instance();

    static native void destroy_posture_instance(long posture_instance_ptr);

    /**
     * @return one of PostureState
     */
    public static native int detect_posture(long posture_instance_ptr, int[] ecg, int[] axis_x, int[] axis_y, int indexGap, int magnification);

    public static native ParamSitting update_sitting_calibration(long posture_instance_ptr, int[] ecg, int[] axis_x, int[] axis_y, int indexGap, int magnification);

    public static native void init_sitting_param(long posture_instance_ptr, ParamSitting param);

    public static native void init_lying_param(long posture_instance_ptr, ParamLying param);

    public static native ParamSitting get_sitting_param(long posture_instance_ptr);

    public static native ParamLying get_lying_param(long posture_instance_ptr);

    public static native ParamLying update_lying_calibration(long posture_instance_ptr, int[] ecg, int[] axis_x, int[] axis_y, int indexGap, int magnification);

    static {
        Library.loadLibrary();
    }
}
