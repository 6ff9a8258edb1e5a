package com.brirotro.sdk.common.utils.log;

/**
 * Notes in the log that a LogcatCapture listener has started reading logcat.
 */
public class LogcatDispatcher {

    public static void notifyStart(LogcatCapture.LogcatListener listener) {
        LogUtils.d("LogcatDispatcher", "logcat monitor started for %s", listener.getClass().getName());
    }
}
