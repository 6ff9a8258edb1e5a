/*
 * Counts history records for this command. Each onComplete call with a null result adds one to
 * historySum. After the last call, a 500 ms quiet period reports the total to the callbacks under
 * "count" and releases the dispatcher. While records keep arriving, every callback re-arms the
 * request timeout and restarts the quiet timer, so the command ends only once the device has
 * stopped sending.
 */
package com.brirotro.sdk.base.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;

public class AOJBPReadHistoryCommand extends AOJCommand {

    public static final String TAG = "AOJReadHistoryCommand";

    /**
     * Only callbacks whose result map is null are counted; callbacks that carry a non-null map
     * still restart the timers but leave the count unchanged.
     */
    private int historySum = 0;

    /**
     * Holds the id of the pending 500 ms quiet timer so the next record can cancel it. It is kept
     * apart from the base class's timeout id.
     */
    private long mDisposableId = -1;

    public AOJBPReadHistoryCommand(Device device, AOJCommandRequest request, Callback poster) {
        super(device, request, poster);
    }

    @Override
    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", " +
                            "command(" + getTypeName() + ", " + System.identityHashCode(this) + "), " +
                            "receiver return after STATE_ON_START, state = " + state,
                    new Object[0]);
            return;
        }
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret), new Object[0]);
            }
            // The base timeout was stopped above, so it is re-armed here. A long stream of records
            // therefore only times out if the gap between two records exceeds the request timeout.
            startTimer();
            if (ret==null){
                historySum++;
            }
            // Restarts the quiet period. Example: records at 0, 300 and 600 ms, all with null
            // results, cancel the first two timers and deliver count = 3 at about 1100 ms.
            mRxTimer.cancel(mDisposableId);
            mDisposableId = mRxTimer.timer(500, new RxTimer.RxAction() {
                @Override
                public void action(long aLong) {
                    // If the command was cancelled or failed during the quiet period, the count is
                    // dropped and the dispatcher is not released a second time.
                    if (!STATE_ON_START.equals(state)) {
                        return;
                    }
                    Map<String, Object> data = new HashMap<>();
                    data.put("count", historySum);
                    poster.onComplete(data);
                    state = STATE_ON_COMPLETE;
                    scheduleNextCall();
                }
            });
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
            scheduleNextCall();
        }
    }

}
