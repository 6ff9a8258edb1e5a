/*
 * Runs a write followed by a read of the SpO2 alarm value. The first onComplete, the write's
 * result, waits 1500 ms. The delayed action then re-arms the timeout, switches to the read step
 * and asks the O2 device master for the alarm value. The second onComplete hands the read result
 * to the callbacks and releases the dispatcher. During the 1500 ms wait no timeout is armed,
 * because onComplete stopped it first.
 */
package com.brirotro.sdk.base.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;

import java.util.Map;

/**
 * 因为需要先调用写入，再调用读取来校验写入是否成功
 */
public class AOJO2SetAlarmCommand extends AOJCommand {

    public static final String TAG ="AOJO2SetAlarmCommand";

    private long mDisposableId =-1;

    private static final int STEP_SET_ALARM =1;
    private static final int STEP_GET_ALARM =2;

    /**
     * Decides how the next onComplete is read: the write's result in STEP_SET_ALARM, the read's
     * result in STEP_GET_ALARM.
     */
    private int step =STEP_SET_ALARM;

    public AOJO2SetAlarmCommand(Device device, AOJCommandRequest request, Callback poster) {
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
            if (step==STEP_SET_ALARM){
                // 500 * 3 = 1500 ms pause between the write result and the read request.
                mDisposableId = mRxTimer.timer(500*3, new RxTimer.RxAction() {
                    @Override
                    public void action(long aLong) {
                        // The timeout is re-armed only when the read is sent, and the step changes
                        // before the read so that its reply takes the STEP_GET_ALARM branch. The
                        // device master must be a DeviceMaster_AOJ_O2 for the cast to succeed.
                        startTimer();
                        step = STEP_GET_ALARM;
                        ((DeviceMaster_AOJ_O2)dispatcher.getDeviceMaster()).readSpO2AlarmValue();
                    }
                });
            }else if (step==STEP_GET_ALARM){
                poster.onComplete(ret);
                // The state is set after the callbacks are notified; a timeout arriving in between
                // is still rejected, because stopTimer ran on entry.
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
