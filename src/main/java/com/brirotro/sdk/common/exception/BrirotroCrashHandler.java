package com.brirotro.sdk.common.exception;

import android.content.Context;
import android.os.Build;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs an uncaught exception with the device and SDK information before handing it to the
 * handler that was in place before.
 */
public class BrirotroCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final BrirotroCrashHandler INSTANCE = new BrirotroCrashHandler();
    private final Map<String, String> extras = new ConcurrentHashMap<>();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static BrirotroCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void putExtra(String key, String value) {
        if (key != null && value != null) {
            extras.put(key, value);
        }
    }

    public String collectDeviceInfoString() {
        StringBuilder sb = new StringBuilder();
        sb.append("brand = ").append(Build.BRAND).append('\n')
                .append("model = ").append(Build.MODEL).append('\n')
                .append("sdkInt = ").append(Build.VERSION.SDK_INT).append('\n')
                .append("release = ").append(Build.VERSION.RELEASE).append('\n');
        if (context != null) {
            sb.append("package = ").append(context.getPackageName()).append('\n');
        }
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e(e, "uncaught exception in " + t.getName() + "\n" + collectDeviceInfoString());
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
