package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.BluetoothUtils2;

import app.decrypt.Decryptor;

import app.schedule.Scheduler;

/**
 * Holds a handler bound to the Android main looper together with
 * its scheduler, decryptor and Bluetooth helper.
 */
public final class MainThreadDispatcher {

    private final Handler mainHandler;
    private final Scheduler primaryDep;
    private final Decryptor secondaryDep;
    private final BluetoothUtils2 tertiaryDep;

    public MainThreadDispatcher(Scheduler sm, Decryptor dm, BluetoothUtils2 bm) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.primaryDep = sm;
        this.secondaryDep = dm;
        this.tertiaryDep = bm;
    }

}
