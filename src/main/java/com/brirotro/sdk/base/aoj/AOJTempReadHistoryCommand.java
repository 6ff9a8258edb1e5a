/*
 * Reads temperature history and then deletes it from the device. In STEP_GET_DATA, the first
 * callback starts a 2000 ms timer; if nothing else arrives, that timer completes the command
 * without deleting anything. Each later callback restarts a 500 ms timer, and when it fires, the
 * command switches to STEP_DELETE_DATA and asks the temperature device master to delete the
 * history. The delete's own onComplete then ends the command. The callbacks always receive an
 * empty map, because null is passed on.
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

public class AOJTempReadHistoryCommand extends AOJCommand{

    public static final String TAG = "AOJTempReadHistoryCommand";

    private long mDisposableId =-1;
    private static final int STEP_GET_DATA =1;
    private static final int STEP_DELETE_DATA =2;

    /**
     * Selects whether a callback is treated as a history record or as the result of the delete.
     */
    private int step =STEP_GET_DATA;

    public AOJTempReadHistoryCommand(Device device, AOJCommandRequest request, Callback poster) {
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
               if (step==STEP_GET_DATA){
                   // Re-arms the request timeout on each record, so it covers the gap between
                   // records and the wait before deleting.
                   startTimer();
                   // An id of -1 marks the first record, since no timer has been started yet.
                   if (mDisposableId==-1){
                       mDisposableId = mRxTimer.timer(2000, new RxTimer.RxAction() {
                           @Override
                           public void action(long aLong) {
                               // Skips completion if the command already ended by timeout, error
                               // or cancel during the 2 s wait.
                               if (!STATE_ON_START.equals(state)) {
                                   return;
                               }
                               // Stops the timeout armed by the first record before finishing.
                               stopTimer();
                               Map<String, Object> data = new HashMap<>();
                               // Passing null results in an empty map for each callback, through
                               // CommandPoster.
                               poster.onComplete(null);
                               state = STATE_ON_COMPLETE;
                               scheduleNextCall();
                           }
                       });
                   }else {
                       // Example: records at 0, 100 and 300 ms. The record at 0 starts the 2 s
                       // timer, the one at 100 cancels it and starts a 500 ms timer, and the one
                       // at 300 restarts that timer, so the delete is sent at about 800 ms.
                       mRxTimer.cancel(mDisposableId);
                       mDisposableId = mRxTimer.timer(500, new RxTimer.RxAction() {
                           @Override
                           public void action(long aLong) {
                               // The step changes before deleteHistory so that its reply takes the
                               // delete branch. The device master must be a DeviceMaster_AOJ_Temp
                               // for the cast to succeed.
                               step = STEP_DELETE_DATA;
                               ((DeviceMaster_AOJ_Temp)dispatcher.getDeviceMaster()).deleteHistory();
                           }
                       });
                   }
            }else if (step==STEP_DELETE_DATA){
                // Stops the timeout that was re-armed by the last history record before the
                // command ends.
                stopTimer();
                Map<String, Object> data = new HashMap<>();
                poster.onComplete(null);
                state = STATE_ON_COMPLETE;
                scheduleNextCall();
            }
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
            scheduleNextCall();
        }
    }
}
