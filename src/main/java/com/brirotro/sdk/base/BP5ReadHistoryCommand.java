/*
 * Reads a device's offline history in up to three steps driven by repeated onComplete calls: fetch
 * the record count, collect records until that many have arrived, then optionally delete them all
 * on the device. Each intermediate step rearms the timer and returns without calling
 * scheduleNextCall, so the dispatcher keeps this command current until the last step.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.bp5.BP5CommandRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BP5ReadHistoryCommand extends BP5Command {
    public static final String TAG = "BP5ReadHistoryCommand";
    private static final int STEP_GET_DATA_NUM = 1; // 先获取离线数据数量
    private static final int STEP_GET_DATA = 2;    // 再获取离线数据
    private static final int STEP_DELETE_DATA = 3;    //删除所有离线数据
    private int step;
    private ArrayList<SampleData> dataArray = new ArrayList<>();
    private int offlineNum;

    public BP5ReadHistoryCommand(Device device, BP5CommandRequest request, Callback callback) {
        super(device, request, callback);
        step = STEP_GET_DATA_NUM;
    }

    @Override
    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " + System.identityHashCode(this) + "), receiver return after " + STATE_ON_START + ", state = " + state);
            return;
        }

        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret));
            }

            if (step == STEP_GET_DATA_NUM) {
                // The count reply must carry an int under offlineNum; a count of 0 or less posts
                // that reply as is and finishes.
                offlineNum = ((int) ret.get("offlineNum"));
                if (offlineNum <= 0) {
                    poster.onComplete(ret);
                } else {
                    step = STEP_GET_DATA;
                    startTimer();
                    dispatcher.getDeviceMaster().realGetOfflineData();
                    return;
                }
            } else if (step == STEP_GET_DATA) {
                // Records may arrive over several replies. With offlineNum 5 and batches of 3 and
                // 2, the first reply returns early with 3 stored, the second reaches 5 and posts
                // one map holding all five records with progress 100.
                dataArray.addAll((Collection<SampleData>) ret.get("data"));
                if (dataArray.size() < offlineNum) {
                    return;
                }
                step = STEP_DELETE_DATA;
                Map<String, Object> map = new HashMap<>();
                map.put("totalCount", offlineNum);
                map.put("currentCount", offlineNum);
                map.put("progress", 100);
                map.put("data", dataArray);
                poster.onComplete(map);

                // Without an isDeleteHistory param the command ends after the data is posted; true
                // starts the delete step, false ends it as well.
                if (request.getParams().get("isDeleteHistory") == null) {
                    state = STATE_ON_COMPLETE;
                    scheduleNextCall();
                    return;
                }
                if (((boolean) request.getParams().get("isDeleteHistory"))) {
                    startTimer();
                    dispatcher.getDeviceMaster().realDeleteAllHistoryData();
                    return;
                }
                state = STATE_ON_COMPLETE;

            } else if (step == STEP_DELETE_DATA) {
                state = STATE_ON_COMPLETE;
            } else {
                return;
            }

        } catch (Exception e) {
            // Any exception, such as a missing or mistyped value in the reply or params, is logged
            // and the command still falls through to scheduleNextCall.
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
        scheduleNextCall();
    }
}
