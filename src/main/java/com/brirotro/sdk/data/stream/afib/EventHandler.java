/*
 * Runs pause and AFib detection over RRI windows built from streamed samples and publishes the
 * resulting events to a listener. On class load, the model files are copied from the app assets to
 * internal storage and both detectors are initialised. For each sample, addEventData asks
 * RRIQueueFactory for a ready window. It then runs pause detection, which publishes on its own,
 * and passes the same window to EventFactory for AFib grouping. The static logging and threshold
 * setters affect every instance.
 */
package com.brirotro.sdk.data.stream.afib;

import android.Manifest;
import android.content.Context;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.common.utils.PermissionHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventHandler {
    private static boolean sLoggable = false;
    private static String logFilePath = "/sdcard/Vivalink/vSDK/afib/log.txt";
    private static String logFilePathFlash = "/sdcard/Vivalink/vSDK/afib/log_flash.txt";

    private static String afib_ranger_out = "afib/ranger_out.forest";
    private static String afib_small_data = "afib/ranger_data_small.txt";
    private static String pause_ranger_out = "pause/ranger_out.forest";
    private static String pause_small_data = "pause/pause_ranger_data_small.txt";

    static {
        BrirotroLibrary.afib_init(copy(afib_ranger_out), copy(afib_small_data));
        BrirotroLibrary.pause_init(copy(pause_ranger_out), copy(pause_small_data));
    }

    private RRIQueueFactory rriQueueFactory;

    private EventFactory eventFactory;

    private boolean flash;

    public EventHandler() {
        // flash is still false here, so this constructor always builds the non-flash factories.
        rriQueueFactory = new RRIQueueFactory(flash);
        eventFactory = new EventFactory(flash);
    }

    public EventHandler(boolean flash) {
        this.flash = flash;
        rriQueueFactory = new RRIQueueFactory(flash);
        eventFactory = new EventFactory(flash);
    }

    private static String copy(String filePath) {

        Context context = VitalClient.getInstance().getAppContext();
        // The path is returned even when the copy fails, so init receives a path that may not hold
        // the file.
        String targetPath = context.getFilesDir() + "/android_assets/" + filePath;
        try {
            InputStream inputStream = context.getAssets().open(filePath);
            FileUtils.copy(inputStream, targetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetPath;
    }

    public static int[] detectAfib(int[] rris) {
        ArrayList<Double> list = new ArrayList<>();
        for (int i = 0; i < rris.length; i++) {
            int rr = rris[i];
            // Zero and negative intervals are dropped, so the array passed on can be shorter than
            // the input or even empty.
            if (rr > 0) {
                list.add(rr * 1.0);
            }
        }

        double[] temp = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            temp[i] = list.get(i);
        }

        return BrirotroLibrary.detectAfib(temp);
    }

    public static Event getEvent(Device device, Event.EventType type, ArrayList<SampleData> dataList, boolean flash) {
        // Returns null for an empty list; callers here only pass windows that produced RRIs.
        if (dataList.size() > 0) {
            Event event = new Event();
            event.eventType = type;
            event.device = device;
            event.startTime = (Long) dataList.get(0).getData(DataType.DataKey.time);
            event.flash = flash;
            event.endTime = (Long) dataList.get(dataList.size() - 1).getData(DataType.DataKey.time);
            // A shallow copy: later changes to the window list do not affect the event, but the
            // SampleData objects are shared.
            event.dataList = (ArrayList<SampleData>) dataList.clone();
            return event;
        }
        return null;
    }

    private static Event handlePauseEvent(Device device, DataReceiveListener listener, ArrayList<SampleData> dataList, double[] rris, boolean flash) {
        int pause_predict = BrirotroLibrary.pause_predict(rris);
        Event event = null;
        // Only a result of 1 is a pause candidate, and it is published only if isPauseValid also
        // holds; negative results are logged.
        if (pause_predict == 1) {
            if (isPauseValid(dataList)) {
                event = EventHandler.getEvent(device, Event.EventType.Pause, dataList, flash);
                event.eventId = event.getStartTime();
            }
        } else if (pause_predict < 0) {
            LogUtils.e("pause detect on error: code = " + pause_predict);
        }

        if (event != null) {
            EventHandler.publishEvent(device, listener, event);
        }
        return event;
    }

    private static boolean isPauseValid(List<SampleData> dataList) {
        int position = 0;
        // position ends at the last sample with any positive RRI, or stays 0 if none has one.
        for (int i = 0; i < dataList.size(); i++) {
            int[] rris = (int[]) dataList.get(i).getData(DataType.DataKey.rri);
            boolean hasData = false;
            for (int j = 0; j < rris.length; j++) {
                if (rris[j] > 0)
                    hasData = true;
            }
            if (hasData)
                position = i;
        }

        // 最后一个有效数据及其前后数据都必须处于非活动状态
        Map<Integer, SampleData> checkMap = new HashMap<>();
        // Clamping at the edges makes indices repeat, and the map keeps each only once. For a
        // size-5 list whose last valid sample is index 4, it checks indices 3 and 4.
        int preIndex = Math.max(0, position - 1);
        checkMap.put(preIndex, dataList.get(preIndex));
        checkMap.put(position, dataList.get(position));
        int afterIndex = Math.min(position + 1, dataList.size() - 1);
        checkMap.put(afterIndex, dataList.get(afterIndex));
        Set<Map.Entry<Integer, SampleData>> entries = checkMap.entrySet();
        for (Map.Entry<Integer, SampleData> entry : entries) {
            SampleData data = entry.getValue();
            Boolean activity = (Boolean) data.getData(DataType.DataKey.activity);
            // A missing activity flag fails the check just like a true flag.
            if (activity != null && !activity) {
                continue;
            }
            return false;
        }

        return true;
    }

    public static void log(String value, boolean flash) {
        value = "SystemTime:" + System.currentTimeMillis() + ", " + value + "\n";
        VitalLog.printD(value);
        // The line always reaches VitalLog. It is written to a file only if external storage write
        // permission is granted and setLoggable(true) was called, and the flash flag chooses which
        // file.
        if (!PermissionHelper.hasPermission(VitalClient.getInstance().getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (sLoggable) {
            FileUtils.writeFile(flash ? logFilePathFlash : logFilePath, value);
        }
    }

    public static void publishEvent(Device device, DataReceiveListener listener, Event event) {
        // Events go out as a single-entry map under the key "event"; with a null listener nothing
        // is published.
        if (listener != null && event != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("event", event);
            listener.onReceiveData(device, map);
        }
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static void setStartCondition(int total, int validCount) {
        EventFactory.setStartCondition(total, validCount);
    }

    @Deprecated
    public List<Event> addDataList(Device device, ArrayList<SampleData> dataList) {
        ArrayList<Event> events = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // The listener is null here, so pause and AFib events are only collected in the
            // returned list, not published; pause events are not returned.
            Event event = addEventData(device, dataList.get(i), null);
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    public Event addEventData(Device device, SampleData data, DataReceiveListener listener) {
        if (data == null)
            return null;
        double[] rris = rriQueueFactory.addSampleData(data);
        // Returns before detection until the queue factory yields a non-empty RRI window.
        if (rris == null || rris.length <= 0)
            return null;
        ArrayList<SampleData> dataList = rriQueueFactory.getDataList();

        /*********************************停顿检测**************************************/
        handlePauseEvent(device, listener, dataList, rris, flash);
        /*******************************************************************************/


        //afib检测
        Event event = eventFactory.handleAfibEvent(device, listener, dataList, rris);

        // Runs only after a window was processed, so the early returns leave the queue's cached
        // data in place.
        rriQueueFactory.clearCacheData();
        return event;
    }

};
