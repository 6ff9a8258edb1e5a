package aoj;

import android.content.Context;

/**
 * Stand-in for the AOJ vendor SDK's entry point (its BLE thermometer/oximeter/BP stack is not
 * served): it keeps the application context and whether the SDK was started.
 */
public class AojManager {
    private static final AojManager INSTANCE = new AojManager();
    private Context context;
    private boolean started;

    public static AojManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(Context context) {
        if (this.context == null) {
            init(context);
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
