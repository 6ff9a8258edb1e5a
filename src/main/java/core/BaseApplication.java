package core;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application base: keeps the running instance so code without a Context of its own
 * can reach the application context.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
