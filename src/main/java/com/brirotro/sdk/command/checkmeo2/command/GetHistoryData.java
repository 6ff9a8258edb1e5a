/*
 * Synchronises history files through the shared FileSynchronizer and relays its start, error,
 * cancel and completion events to the caller's callback, which may be null. On completion, the
 * device's entry in O2FileCache is also cleared, after the caller has been notified. If starting
 * the sync throws, the caller gets error 3200 instead.
 */
package com.brirotro.sdk.command.checkmeo2.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.command.checkmeo2.file.FileSynchronizer;
import com.brirotro.sdk.command.checkmeo2.file.O2FileCache;
import com.brirotro.sdk.model.Device;

import java.util.Map;

//0x7f
public class GetHistoryData {
    FileSynchronizer synchronizer;
    private CommandRequest request;
    private Callback callback;
    private Device device;

    public GetHistoryData(FileSynchronizer synchronizer, Device device, CommandRequest request, Callback callback) {
        this.device = device;
        this.request = request;
        this.callback = callback;
        this.synchronizer = synchronizer;
    }

    public void doWork() {
        try {
            // Passes an ISyncAction with no overrides, so the synchronizer runs with that
            // interface's default actions.
            synchronizer.syncFile(new Callback() {
                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onComplete(Map<String, Object> extras) {
                    if (callback != null) {
                        callback.onComplete(extras);
                    }
                    // Runs even when no callback was given, and only after the callback's
                    // onComplete has returned.
                    O2FileCache.clearCache(device.getId());
                }
            }, new FileSynchronizer.ISyncAction() {
            });
        } catch (Exception exception) {
            // This catches only exceptions thrown while syncFile is being called; failures
            // reported later arrive through the onError relay above.
            if (callback != null) {
                callback.onError(3200, "require failed, try again");
            }
        }
    }


    public int getType() {
        // 127 is 0x7f, the command code written at the top of the class.
        return 127;
    }

    public String getName() {
        return CommandAllType.getTypeName(getType());
    }
}
