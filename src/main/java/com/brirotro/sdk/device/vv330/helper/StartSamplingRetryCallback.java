/*
 * Second stage of starting sampling. When the first send of the start request completes, it waits
 * 3000 ms on an RxTimer, then sends the same request to the same device through the owner's
 * fields. Only the outcome of that second send reaches the owner's callback. An error from the
 * first send is forwarded at once and no resend happens.
 */
package com.brirotro.sdk.device.vv330.helper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.utils.RxTimer;

import java.util.Map;

class StartSamplingRetryCallback implements Callback {
    final StartSamplingCallback owner;

    StartSamplingRetryCallback(StartSamplingCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Map<String, Object> result) {
        // The map from the first send is ignored. The caller sees only the result of the delayed
        // resend, which arrives about 3 s later on whatever thread the timer fires on.
        new RxTimer().timer(3000L, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                DeviceCommandHelper.getInstance().internalExecute(owner.device, owner.request, new Callback() {
                    @Override
                    public void onError(int code, String msg) {
                        if (owner.callback != null) {
                            owner.callback.onError(code, msg);
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> result) {
                        if (owner.callback != null) {
                            owner.callback.onComplete(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        if (owner.callback != null) {
            owner.callback.onError(code, msg);
        }
    }
}
