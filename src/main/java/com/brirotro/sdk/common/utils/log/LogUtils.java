/*
 * Static Android logging front end: the many d/e/i/v/w/wtf/internal overloads fill in defaults for
 * tag, throwable, timestamp flag and output targets, and funnel into prepareLog. prepareLog drops
 * entries below the global level, builds the message text and hands it to doLog. doLog stamps each
 * entry with the time and calling thread, pushes it onto a serialized subject for logcat and, when
 * both the global and per-call file switches allow, passes it to LogFileManager. An init overload
 * must run first: it stores the class-level tag, configures LogFileManager and attaches the
 * single-thread subscriber that prints queued entries to logcat. The level starts at NOTHING and
 * is changed only by setLogLevel, openLog and closeLog.
 */
package com.brirotro.sdk.common.utils.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log utility
 *
 */
@Keep
public class LogUtils {
    private static final String DEFAULT_DIR = "log";
    private static final String DEFAULT_TAG = "LogUtils";
    /**
     * Default file-count limit for the shorter init overloads: 24 * 5 = 120, passed straight to
     * LogFileManager.
     */
    private static final int MAX_FILES_COUNT = 24 * 5;
    /**
     * Default file-size limit: 50 * 1024 * 1024 = 52,428,800, passed to LogFileManager alongside
     * the count.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024 * 1024;

    /**
     * Application context captured by init; it stays null until an init overload has run.
     */
    protected static Context mContext;
    /**
     * Class-level tag set by init; the no-tag overloads use it, and doPrintLogcat prints every
     * logcat line under it, whatever tag the call carried.
     */
    protected static String tag = DEFAULT_TAG;
    /**
     * Threshold read by isLoggable; an entry passes only when its level's value is at least this
     * level's value.
     */
    protected static LogLevel logLevel = LogLevel.NOTHING;
    /**
     * Global file switch; when false, doLog skips the file write even for calls that ask for it,
     * while logcat output is unaffected.
     */
    private static boolean allowWriteToFile = true;
    /**
     * Queue fed by printToLogcat and consumed by the subscriber attached in init.
     */
    private static Subject<LogInfo> subject = PublishSubject.<LogInfo>create().toSerialized();
    /**
     * Created lazily on the first subscribeLogcat and reused by later inits; its single worker
     * thread keeps queued entries in emission order.
     */
    private static SingleScheduler logcatScheduler;
    /**
     * Current logcat subscription, disposed and replaced on each init.
     */
    private static Disposable logcatSubscription;

    /**
     * Tag-first overload. With two String arguments Java picks this over d(String, Object...), so
     * d("Loaded %s", name) with a String name treats "Loaded %s" as the tag and name as the
     * format; the same holds for e, i, v, w, wtf and internal.
     */
    public static void d(String tag, String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(tag, LogLevel.INFO, null, format, args);
    }

    public static void internal(String tag, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, null, format, args);
    }

    public static void log(String tag, LogLevel priority, String format, Object... args) {
        log(tag, priority, null, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, null, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(tag, LogLevel.WARN, null, format, args);
    }

    public static void wtf(String tag, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, format, args);
    }

    public static void d(String tag, Throwable tr) {
        // The trailing null binds to the format of the five-argument log, so args is an empty
        // array and prepareLog logs only the stack trace.
        log(tag, LogLevel.DEBUG, tr, null);
    }

    public static void e(String tag, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null);
    }

    public static void i(String tag, Throwable tr) {
        log(tag, LogLevel.INFO, tr, null);
    }

    public static void internal(String tag, Throwable tr) {
        // Resolves to log(String, LogLevel, Throwable), which passes a null format on like the
        // other throwable-only overloads.
        log(tag, LogLevel.INTERNAL, tr);
    }

    public static void log(String tag, LogLevel priority, Throwable tr) {
        log(tag, priority, tr, null);
    }

    public static void v(String tag, Throwable tr) {
        log(tag, LogLevel.VERBOSE, tr);
    }

    public static void w(String tag, Throwable tr) {
        log(tag, LogLevel.WARN, tr, null);
    }

    public static void wtf(String tag, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null);
    }

    public static void d(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, format, args);
    }

    public static void i(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, format, args);
    }

    public static void internal(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, tr, format, args);
    }

    public static void log(String tag, LogLevel priority, Throwable tr, String format, Object... args) {
        // Both outputs on and no timestamp; the flagless, timestamp-free overloads reach
        // prepareLog through here.
        log(true, true, tag, priority, tr, false, format, args);
    }

    public static void v(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void d(String format, Object... args) {
        // Uses the class-level tag; before any init it is DEFAULT_TAG.
        log(tag, LogLevel.DEBUG, null, format, args);
    }

    public static void e(String format, Object... args) {
        log(tag, LogLevel.ERROR, null, format, args);
    }

    public static void i(String format, Object... args) {
        log(tag, LogLevel.INFO, null, format, args);
    }

    public static void internal(String format, Object... args) {
        log(tag, LogLevel.INTERNAL, format, args);
    }

    public static void log(String tag, LogLevel priority, Throwable tr, boolean withTimestamp) {
        log(tag, priority, tr, withTimestamp, null);
    }

    public static void v(String tag, Throwable tr, boolean withTimestamp) {
        log(tag, LogLevel.VERBOSE, tr, withTimestamp);
    }

    public static void v(String format, Object... args) {
        log(tag, LogLevel.VERBOSE, format, args);
    }

    public static void w(String format, Object... args) {
        log(tag, LogLevel.WARN, null, format, args);
    }

    public static void wtf(String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, format, args);
    }

    public static void d(Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, null);
    }

    public static void e(Throwable tr) {
        log(tag, LogLevel.ERROR, tr, null);
    }

    public static void i(Throwable tr) {
        log(tag, LogLevel.INFO, tr, null);
    }

    public static void internal(Throwable tr) {
        log(tag, LogLevel.INTERNAL, tr, null);
    }

    public static void log(String tag, LogLevel priority, Throwable tr, boolean withTimestamp, String format, Object... args) {
        // Same defaults as the form without a timestamp flag, except that withTimestamp is passed
        // through to the file write.
        log(true, true, tag, priority, tr, withTimestamp, format, args);
    }

    public static void v(String tag, Throwable tr, boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, withTimestamp, format, args);
    }

    public static void v(Throwable tr) {
        log(tag, LogLevel.VERBOSE, tr, null);
    }

    public static void w(Throwable tr) {
        log(tag, LogLevel.WARN, tr, null);
    }

    public static void wtf(Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, null);
    }

    public static void d(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void e(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, format, args);
    }

    public static void i(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, format, args);
    }

    public static void internal(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INTERNAL, tr, format, args);
    }

    public static void log(String tag, LogLevel priority, boolean withTimestamp, String format, Object... args) {
        log(tag, priority, null, withTimestamp, format, args);
    }

    public static void v(String tag, boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, null, withTimestamp, format, args);
    }

    public static void v(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void d(boolean withTimestamp, String tag, String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, withTimestamp, format, args);
    }

    public static void e(boolean withTimestamp, String tag, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, withTimestamp, format, args);
    }

    public static void i(boolean withTimestamp, String tag, String format, Object... args) {
        log(tag, LogLevel.INFO, null, withTimestamp, format, args);
    }

    public static void internal(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.INTERNAL, tr, format, args);
    }

    public static void log(boolean writeToFile, boolean writeToLogcat, String tag, LogLevel priority, Throwable tr, String format, Object... args) {
        // withTimestamp is fixed to false for this flag-taking form; the eight-argument log is the
        // way to request it together with per-call flags.
        prepareLog(writeToFile, writeToLogcat, tag, priority, tr, false, format, args);
    }

    public static void w(boolean withTimestamp, String tag, String format, Object... args) {
        log(tag, LogLevel.WARN, null, withTimestamp, format, args);
    }

    public static void wtf(boolean withTimestamp, String tag, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, withTimestamp, format, args);
    }

    public static void d(boolean withTimestamp, String tag, Throwable tr) {
        // null becomes the format of the six-argument log, so only the throwable's stack trace is
        // logged.
        log(tag, LogLevel.DEBUG, tr, withTimestamp, null);
    }

    public static void e(boolean withTimestamp, String tag, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, withTimestamp, null);
    }

    public static void i(boolean withTimestamp, String tag, Throwable tr) {
        log(tag, LogLevel.INFO, tr, withTimestamp, null);
    }

    public static void log(boolean writeToFile, boolean writeToLogcat, String tag, LogLevel priority, Throwable tr, boolean withTimestamp, String format, Object... args) {
        prepareLog(writeToFile, writeToLogcat, tag, priority, tr, withTimestamp, format, args);
    }

    public static void w(boolean withTimestamp, String tag, Throwable tr) {
        log(tag, LogLevel.WARN, tr, withTimestamp, null);
    }

    public static void wtf(boolean withTimestamp, String tag, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, withTimestamp, null);
    }

    public static void d(boolean withTimestamp, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, withTimestamp, format, args);
    }

    public static void e(boolean withTimestamp, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, withTimestamp, format, args);
    }

    public static void i(boolean withTimestamp, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, withTimestamp, format, args);
    }

    public static void w(boolean withTimestamp, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, withTimestamp, format, args);
    }

    public static void wtf(boolean withTimestamp, String tag, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, withTimestamp, format, args);
    }

    public static void d(boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.DEBUG, null, withTimestamp, format, args);
    }

    public static void e(boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.ERROR, null, withTimestamp, format, args);
    }

    public static void i(boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.INFO, null, withTimestamp, format, args);
    }

    public static void v(boolean withTimestamp, String format, Object... args) {
        // Resolves to log(String, LogLevel, boolean, String, Object...), which supplies a null
        // throwable.
        log(tag, LogLevel.VERBOSE, withTimestamp, format, args);
    }

    public static void w(boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.WARN, null, withTimestamp, format, args);
    }

    public static void wtf(boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.ASSERT, null, withTimestamp, format, args);
    }

    public static void d(boolean withTimestamp, Throwable tr) {
        log(tag, LogLevel.DEBUG, tr, withTimestamp, null);
    }

    public static void e(boolean withTimestamp, Throwable tr) {
        log(tag, LogLevel.ERROR, tr, withTimestamp, null);
    }

    public static void i(boolean withTimestamp, Throwable tr) {
        log(tag, LogLevel.INFO, tr, withTimestamp, null);
    }

    public static void v(Throwable tr, boolean withTimestamp) {
        log(tag, LogLevel.VERBOSE, tr, withTimestamp, null);
    }

    public static void w(boolean withTimestamp, Throwable tr) {
        log(tag, LogLevel.WARN, tr, withTimestamp, null);
    }

    public static void wtf(boolean withTimestamp, Throwable tr) {
        log(tag, LogLevel.ASSERT, tr, withTimestamp, null);
    }

    public static void d(boolean withTimestamp, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.DEBUG, tr, withTimestamp, format, args);
    }

    public static void e(boolean withTimestamp, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ERROR, tr, withTimestamp, format, args);
    }

    public static void i(boolean withTimestamp, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.INFO, tr, withTimestamp, format, args);
    }

    public static void v(Throwable tr, boolean withTimestamp, String format, Object... args) {
        log(tag, LogLevel.VERBOSE, tr, withTimestamp, format, args);
    }

    public static void w(boolean withTimestamp, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.WARN, tr, withTimestamp, format, args);
    }

    public static void wtf(boolean withTimestamp, Throwable tr, String format, Object... args) {
        log(tag, LogLevel.ASSERT, tr, withTimestamp, format, args);
    }

    public static void d(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.DEBUG, tr, format, args);
    }

    public static void e(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.ERROR, tr, format, args);
    }

    public static void i(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.INFO, tr, format, args);
    }

    public static void v(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.VERBOSE, tr, format, args);
    }

    public static void w(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.WARN, tr, format, args);
    }

    public static void wtf(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.ASSERT, tr, format, args);
    }

    public static void d(boolean withTimestamp, boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.DEBUG, tr, withTimestamp, format, args);
    }

    public static void e(boolean withTimestamp, boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.ERROR, tr, withTimestamp, format, args);
    }

    public static void i(boolean withTimestamp, boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.INFO, tr, withTimestamp, format, args);
    }

    /**
     * Unlike the other letters, v takes withTimestamp after the throwable rather than first.
     */
    public static void v(boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, boolean withTimestamp, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.VERBOSE, tr, withTimestamp, format, args);
    }

    public static void w(boolean withTimestamp, boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.WARN, tr, withTimestamp, format, args);
    }

    public static void wtf(boolean withTimestamp, boolean writeToFile, boolean writeToLogcat, String tag, Throwable tr, String format, Object... args) {
        log(writeToFile, writeToLogcat, tag, LogLevel.ASSERT, tr, withTimestamp, format, args);
    }

    protected static void init(Context context) {
        init(context, DEFAULT_TAG, DEFAULT_DIR);
    }

    protected static void init(Context context,
                               String dir) {
        init(context, DEFAULT_TAG, dir);
    }

    protected static void init(Context context,
                               String tag,
                               String dir) {
        // A null context fails here, before the tag is set; LogFileManager receives the context as
        // passed, not the application context.
        mContext = context.getApplicationContext();
        LogUtils.tag = tag;
        // Uses the 52,428,800 size and 120 count defaults.
        LogFileManager.getInstance().init(context, dir, MAX_FILE_SIZE, MAX_FILES_COUNT);
        // entries queued through printToLogcat are printed to logcat off the caller's thread
        subscribeLogcat();
    }

    private static void subscribeLogcat() {
        // Disposing the previous subscription before subscribing again keeps repeated init calls
        // from printing each entry once per init.
        if (logcatSubscription != null) {
            logcatSubscription.dispose();
        }
        if (logcatScheduler == null) {
            logcatScheduler = new SingleScheduler();
        }
        // observeOn moves printing onto the scheduler's single thread; PublishSubject does not
        // buffer, so entries pushed before the first subscription never reach logcat.
        logcatSubscription = subject.observeOn(logcatScheduler).subscribe(new Consumer<LogInfo>() {
            @Override
            public void accept(LogInfo logInfo) throws Exception {
                emitToLogcat(logInfo);
            }
        });
    }

    /**
     * Like the three-argument form but with the caller's limits.
     */
    protected static void init(Context context,
                               String tag,
                               String dir,
                               int fileSize,
                               int fileCount) {
        // Same steps as the three-argument init, with the caller's limits passed to
        // LogFileManager.
        mContext = context.getApplicationContext();
        LogUtils.tag = tag;
        LogFileManager.getInstance().init(context, dir, fileSize, fileCount);
        subscribeLogcat();
    }

    public static void allowWriteToFile(boolean allow) {
        allowWriteToFile = allow;
    }

    public static void closeLog() {
        // Resets the threshold to NOTHING, the value it starts with.
        logLevel = LogLevel.NOTHING;
    }

    private static void doPrintLogcat(LogInfo logInfo) {
        String output = logInfo.getInfo();
        // Levels map to android.util.Log calls; INTERNAL shares the warn call, and a level with no
        // case, such as NOTHING, prints nothing.
        switch (logInfo.priority) {
            case VERBOSE:
                Log.v(tag, output);
                break;
            case DEBUG:
                Log.d(tag, output);
                break;
            case INFO:
                Log.i(tag, output);
                break;
            case ERROR:
                Log.e(tag, output);
                break;
            case ASSERT:
                Log.wtf(tag, output);
                break;
            case INTERNAL:
            case WARN:
                Log.w(tag, output);
                break;
        }
    }

    protected static void doLog(boolean writeToFile, boolean writeToLogcat,
                                LogLevel priority, String tag,
                                boolean withTimestamp, String message) {
        // Same as the other doLog, with tag and priority swapped in the parameter list.
        doLog(writeToFile, writeToLogcat, tag, priority, withTimestamp, message);
    }

    protected static void doLog(boolean writeToFile, boolean writeToLogcat,
                                String tag, LogLevel priority,
                                boolean withTimestamp, String message) {
        // Time and thread name are captured here on the caller's thread, because the logcat
        // consumer runs later on the scheduler thread and would otherwise report its own thread.
        long timestamp = System.currentTimeMillis();
        LogInfo logInfo = new LogInfo(priority, tag, message, Thread.currentThread().toString(), timestamp);
        // Logcat output is queued here, independent of the file write below; the shared
        // LogFileManager console flag is kept off.
        LogFileManager.getInstance().setConsoleLogOpen(false);
        // The two outputs are independent: a call can reach logcat, the file, both or neither.
        if (writeToLogcat) {
            printToLogcat(logInfo);
        }
        // Both the global switch from allowWriteToFile and the per-call flag must be true for the
        // file write.
        if (allowWriteToFile && writeToFile == true) {
            LogFileManager.getInstance().writeLogToFile(logInfo, withTimestamp);
        }
    }

    protected static boolean isLoggable(String tag, LogLevel level) {
        // The tag argument is ignored; only the numeric values of the two LogLevel constants are
        // compared.
        if (level.value() >= logLevel.value()) {
            return true;
        }
        return false;
    }

    public static void openLog() {
        // With a VERBOSE threshold, isLoggable admits every level whose value is at least
        // VERBOSE's.
        logLevel = LogLevel.VERBOSE;
    }

    public static void printStacktraceString(){
        // new Throwable() captures the stack at this call, so the output shows this method and its
        // callers.
        VitalLog.printD(getStackTraceString(new Throwable()));
    }

    public static void writeStackTraceString(){
        // Goes through d(String, Object...) with no args, so prepareLog skips String.format and
        // percent signs in the trace are kept as text; it logs only when DEBUG passes the
        // threshold.
        d(getStackTraceString(new Throwable()));
    }

    protected static String formatMessage(String format, Object[] args) {
        // String.format throws IllegalFormatException when specifiers and args don't match, for
        // example "%d" with a String argument; nothing on this path catches it.
        return String.format(format, args);
    }

    public static String getStackTraceString(Throwable tr) {
        // 256 is only the starting capacity; the buffer grows as the trace is printed. A null tr
        // throws NullPointerException at printStackTrace, so prepareLog calls this only with a
        // non-null throwable.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    protected static void printToLogcat(LogInfo logInfo) {
        // The serialized subject accepts calls from any thread; the entry is printed later on the
        // logcat scheduler thread, so this call does not wait for Log output.
        subject.onNext(logInfo);
    }

    protected static void prepareLog(boolean writeToFile, boolean writeToLogcat, String tag,
                                     LogLevel priority, Throwable tr,
                                     boolean withTimestamp, String format, Object... args) {
        // Filtering first avoids formatting and stack-trace work for entries that would be
        // discarded.
        if (!isLoggable(tag, priority)) {
            return;
        }
        String msg;
        // An empty format counts as no format, so a call with format "" and a throwable logs just
        // the trace, and with no throwable it logs nothing.
        if (format != null && format.length() == 0) {
            format = null;
        }
        if (format == null) {
            if (tr == null) {
                // No message and no throwable, so nothing is logged.
                return;
            }
            msg = getStackTraceString(tr);
        } else {
            // Formatting happens only with arguments: e("rate 50%") is logged verbatim, while
            // e("rate %d%%", 50) becomes "rate 50%".
            if (args != null && args.length > 0) {
                format = formatMessage(format, args);
            }
            if (tr != null) {
                // Message first, then a newline and the full trace text.
                msg = format + '\n' + getStackTraceString(tr);
            } else {
                msg = format;
            }
        }
        doLog(writeToFile, writeToLogcat, tag, priority, withTimestamp, msg);
    }

    public static void setLogLevel(LogLevel level) {
        // A null level is stored as is, and the next isLoggable call then throws
        // NullPointerException at logLevel.value().
        logLevel = level;
    }

    static void emitToLogcat(LogInfo logInfo) {
        // Package-private hook called by the subscriber from subscribeLogcat, on the logcat
        // scheduler thread.
        doPrintLogcat(logInfo);
    }
}
