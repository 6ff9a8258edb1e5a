/*
 * Log record whose output text is fixed when it is built. The constructor joins the formatted
 * timestamp, thread info, process uid, pid, current thread id and message into one line. getInfo
 * and toString both return that line, which LogFileManager hands to Log.
 */
package com.brirotro.sdk.common.utils.log;

import com.brirotro.sdk.utils.DateFormat;

import org.apache.commons.lang3.time.FastDateFormat;

public class LogInfo {
    public LogInfo(LogLevel priority, String tag, String msg, String threadInfo,
                   long timeStamp) {
        this.priority = priority;
        this.tag = tag;
        this.message = msg;
        this.threadInfo = threadInfo;
        this.timeStamp = timeStamp;
        // Built once here, so later changes to the public fields don't alter the output. myTid is
        // the thread that constructs the record, not the thread that later writes it.
        printLog = dateFormat.format(timeStamp)
                + " -- " + threadInfo + "[" + android.os.Process.myUid()
                + ", " + android.os.Process.myPid() + ", "
                + android.os.Process.myTid() + "]: " + message;
    }

    public String getInfo() {
        return printLog;
    }

    @Override
    public String toString() {
        return printLog;
    }

    /**
     * FastDateFormat is thread-safe, so one static instance serves every record. Null time zone
     * and locale select the defaults.
     */
    private final static FastDateFormat dateFormat = FastDateFormat.getInstance(
            DateFormat.sPattern, null, null);

    public LogLevel priority;

    public String tag;

    public String message;

    public String threadInfo;

    /**
     * msec
     */
    public long timeStamp;

    private final String printLog;
}
