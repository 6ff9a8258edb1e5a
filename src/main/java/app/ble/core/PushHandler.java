/*
 * A Handler bound to the looper it is given; it keeps a reference to its PushManager and does
 * nothing with the messages it receives.
 */
package app.ble.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PushHandler extends Handler {
    final PushManager owner;
    public PushHandler(PushManager pushManager,Looper looper) {
        super(looper);
        this.owner = pushManager;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
