/*
 * Turns each analysed RRI window into an AFib, Activity or Unknown sub-event and groups runs of
 * continuous sub-events into AFib episodes. handleAfibEvent classifies a window and hands it to
 * addToEventGroup. addToEventGroup buffers sub-events while they follow each other within two
 * minutes, and once sTotalCount are buffered, detectEventGroup decides the episode edge. An
 * episode emits one Start, then Append for each further AFib group, and one End when a group falls
 * below the threshold. All three share one eventId, taken from the Start's first sample time. The
 * thresholds are static, so setStartCondition changes them for every instance.
 */
package com.brirotro.sdk.data.stream.afib;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.List;

public class EventFactory {
    /**
     * Shared by all instances: the group size and the minimum AFib count per group, 10 and 5 by
     * default.
     */
    private static int sTotalCount = 10;
    private static int sValidCount = 5;

    private ArrayList<Event> edgeEventList = new ArrayList<>();
    /**
     * Last buffered sub-event, used only for the continuity check against the next one.
     */
    private Event preEvent;

    /**
     * Start time of the open episode, reused as the id of its Append and End events; -1 when none
     * is open.
     */
    private long eventStartTime = -1;

    private volatile boolean isCurrentEventStarted = false;
    private boolean flash;

    public EventFactory(boolean flash) {
        this.flash = flash;
    }

    private void clearCacheData() {
        edgeEventList.clear();
    }

    private int countAfib(ArrayList<Event> events) {
        int count = 0;
        for (int i = 0; i < events.size(); i++) {
            boolean isAfib = events.get(i).getEventType() == Event.EventType.AFib;
            if (isAfib)
                count++;

        }
        return count;
    }

    private Event detectEventGroup(Device device, DataReceiveListener listener, ArrayList<Event> edgeEventList) {
        // With the defaults, a group of 10 sub-events containing 7 AFib entries counts as AFib,
        // since 7 >= 5. With only 4 it does not.
        int afibCount = countAfib(edgeEventList);
        boolean isAfibGroup = isAfibGroup(afibCount, sValidCount);
        EventHandler.log("judgeEventEdge, isAfibGroup = " + isAfibGroup + ", isCurrentEventStarted = " + isCurrentEventStarted
                + ", sTotalCount = " + sTotalCount + ", sValidCount = " + sValidCount + ", afibCount = " + afibCount, flash);
        Event event = null;
        if (isAfibGroup) {//afib
            // This Start-linked event only receives extras and is never published or returned.
            Event afibStartEvent = linkAfibSubEvents(edgeEventList, Event.Tag.Start);
            // Extras read total/valid/found, for example "10/5/7".
            afibStartEvent.extras = sTotalCount + "/" + sValidCount + "/" + afibCount;
            if (isCurrentEventStarted) {
                event = linkAfibSubEvents(edgeEventList, Event.Tag.Append);
                event.eventId = eventStartTime;
            } else {
                isCurrentEventStarted = true;
                event = linkAfibSubEvents(edgeEventList, Event.Tag.Start);
                event.eventId = event.startTime;
                // 纪录第一次开始的时间戳，后面的start和append 都是这个id
                eventStartTime = event.eventId;
            }
            event.extras = sTotalCount + "/" + sValidCount + "/" + afibCount;
            EventHandler.publishEvent(device,listener, event);
        } else {
            if (isCurrentEventStarted) {// end
                isCurrentEventStarted = false;
                event = linkAfibSubEvents(edgeEventList, Event.Tag.End);
                // An End event carries no samples; its times come from the group before they are
                // dropped.
                event.dataList = new ArrayList<>();// 去除end的data
                event.eventId = eventStartTime;
                event.extras = sTotalCount + "/" + sValidCount + "/" + afibCount;
                EventHandler.publishEvent(device,listener, event);
            }
            // Reset even when no episode was open, so a later Start takes a fresh id.
            eventStartTime = -1;
        }

        if (event != null)
            EventHandler.log("there is a afib event: device = " + device + ", listener = " + listener + ", event = " + event, flash);

        // Every evaluated group is discarded, so groups never overlap; the next group needs
        // sTotalCount new continuous sub-events.
        clearCacheData();
        return event;
    }

    private boolean isActivity(ArrayList<SampleData> dataList) {
        if (dataList == null || dataList.isEmpty())
            return false;
        int count = 0;
        for (int position = 0; position < dataList.size(); position++) {
            Boolean activity = (Boolean) dataList.get(position).getData(DataType.DataKey.activity);
            if (Boolean.TRUE.equals(activity)) {
                count++;
            }
        }
        // Needs a strict majority. Of 10 samples, 6 active gives 12 > 10, which is true, while 5
        // active gives 10 > 10, which is false.
        return count * 2 > dataList.size() ? true : false;
    }

    private boolean isAfibGroup(int afibCount, int sValidCount) {
        return afibCount >= sValidCount;
    }

    private static boolean isContinious(Event preEvent, Event nextEvent) {
        if (preEvent == null || nextEvent == null) {
            throw new RuntimeException("can not compare a null data");
        }
        long diff = 0;
        try {
            diff = nextEvent.getStartTime() - preEvent.getEndTime();
            // The gap must be strictly between 0 and 120000 ms. A sub-event starting at or before
            // the previous end breaks continuity just like a long gap.
            if (0 < diff && diff < 2 * 60 * 1000) {// 间隔在两分钟以内
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private Event linkAfibSubEvents(List<Event> events, Event.Tag tag) {
        Event event = new Event();
        event.eventType = Event.EventType.AFib;
        // The events list must be non-empty; the device comes from its first entry.
        event.device = events.get(0).device;
        // For Start, leading non-AFib sub-events are skipped. With [Unknown, Unknown, AFib,
        // Unknown, …], samples are taken from index 2 onward, including later non-AFib entries.
        if (tag == Event.Tag.Start) {
            int index = 0;
            boolean hasAddAfib = false;
            while (index < events.size()) {
                if (!hasAddAfib) {
                    if (events.get(index).eventType == Event.EventType.AFib) {
                        event.dataList.addAll(events.get(index).dataList);
                        hasAddAfib = true;
                    }
                } else {
                    event.dataList.addAll(events.get(index).dataList);
                }
                index++;
            }
        } else {
            for (int i = 0; i < events.size(); i++) {
                event.dataList.addAll(events.get(i).dataList);
            }
        }
        event.eventTag = tag;
        // The event times come from the first and last merged samples, not from the sub-events'
        // own fields.
        event.startTime = (Long) event.dataList.get(0).getData(DataType.DataKey.time);
        event.flash = flash;
        event.endTime = (Long) event.dataList.get(event.dataList.size() - 1).getData(DataType.DataKey.time);
        return event;
    }

    public static void setStartCondition(int total, int validCount) {
        EventFactory.sTotalCount = total;
        EventFactory.sValidCount = validCount;
    }

    /**
     * Resets the buffer and the continuity anchor but leaves any open episode flag and its id in
     * place.
     */
    public void clearAllData() {
        clearCacheData();
        preEvent = null;
    }

//    明确算法，取10个点中是否有 >= 5个点是房颤的数据

    private Event addToEventGroup(Device device, DataReceiveListener listener, Event event) {
        if (event == null)
            return null;
        // The very first sub-event only seeds the buffer and cannot complete a group.
        if (preEvent == null) {
            addToEventGroup(event);
            return null;
        }
        if (!isContinious(preEvent, event)) {
            EventHandler.log("judgeEventEdge isContinious = false, preEdgeEvent = " + preEvent + ", event = " + event, flash);
            // After a break, the buffer restarts with this sub-event as its sole entry.
            clearCacheData(); // 与前一个不连贯则清除之前缓存的所有数据
            addToEventGroup(event);
            return null;// 如果不连续则直接不考虑
        }
        addToEventGroup(event);
        if (edgeEventList.size() < sTotalCount) {
            return null;
        }

        // The buffer can only exceed sTotalCount if setStartCondition lowered it while entries
        // were buffered; the oldest are dropped first.
        while (edgeEventList.size() > sTotalCount) {
            edgeEventList.remove(0);
        }

        return detectEventGroup(device, listener, edgeEventList);
    }

    private void addToEventGroup(Event event) {
        preEvent = event;
        edgeEventList.add(event);
        EventHandler.log("judgeEventEdge, add event = " + event.toString() + ", edgeEventList.size = " + edgeEventList.size(), flash);
    }

    public Event handleAfibEvent(Device device, DataReceiveListener listener, ArrayList<SampleData> dataList, double[] rris) {
        EventHandler.log("handleAfibEvent, dataList startTime: " + dataList.get(0).getData(DataType.DataKey.time)
                + ", dataList endTime = " + dataList.get(dataList.size() - 1).getData(DataType.DataKey.time), flash);
        // Only a result of 1 counts as AFib; negative results are logged as errors and, like any
        // other value, become Unknown.
        int result_code = BrirotroLibrary.afib_predict(rris);
        boolean isActivity = isActivity(dataList);
        EventHandler.log("handleAfibEvent, afib_predict = " + result_code + ", isActivity = " + isActivity, flash);
        Event event = null;
        if (result_code == 1) {
            // An AFib result during mostly active samples is recorded as Activity, so it does not
            // count toward an AFib group.
            if (!isActivity) {
                event = EventHandler.getEvent(device, Event.EventType.AFib, dataList, flash);
            } else {
                event = EventHandler.getEvent(device, Event.EventType.Activity, dataList, flash);
                event.eventId = event.getStartTime();
            }
        } else {
            if (result_code < 0) {
                LogUtils.e("afib detect on error: code = " + result_code);
            }
            event = EventHandler.getEvent(device, Event.EventType.Unknown, dataList, flash);
            event.eventId = event.getStartTime();
        }
        return addToEventGroup(device, listener, event);
    }
}
