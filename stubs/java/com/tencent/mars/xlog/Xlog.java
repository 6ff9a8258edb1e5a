/*
 * Writes each line at or above the set level as plain text appended to one file per day, unlike
 * mars xlog, whose files are compressed.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Tencent mars-xlog's Xlog (a native appender, not served): appends plain text lines
 * to "<logdir>/<prefix>_<yyyyMMdd>.xlog", optionally echoing them to logcat.
 */
public class Xlog {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    public static class XLogConfig {
        public int level = LEVEL_VERBOSE;
        public int mode = AppednerModeAsync;
        public String logdir;
        public String nameprefix;
        public String pubkey = "";
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    private String logDir;
    private String prefix = "xlog";
    private int level = LEVEL_VERBOSE;
    private long maxFileSize;
    private boolean console;

    public long newXlogInstance(XLogConfig config) {
        logDir = config.logdir;
        prefix = config.nameprefix;
        level = config.level;
        // A fixed 1, not a native handle; the instance arguments are ignored.
        return 1;
    }

    public void setMaxFileSize(long instance, long size) {
        maxFileSize = size;
    }

    /**
     * Empty: old log files are never deleted.
     */
    public void setMaxAliveTime(long instance, long seconds) {
    }

    public void setConsoleLogOpen(long instance, boolean open) {
        console = open;
    }

    public void appenderOpen(int level, int mode, String cacheDir, String logDir, String prefix, int cacheDays) {
        this.level = level;
        this.logDir = logDir;
        this.prefix = prefix;
    }

    /** The file the lines of today go to. */
    public File currentFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(logDir, prefix + "_" + day + ".xlog");
    }

    synchronized void write(int lvl, String tag, String msg) {
        if (console) {
            android.util.Log.println(toAndroidPriority(lvl), tag, String.valueOf(msg));
        }
        if (lvl < level || logDir == null) {
            return;
        }
        File file = currentFile();
        if (maxFileSize > 0 && file.length() > maxFileSize) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write("[" + "VDIWEF".charAt(Math.min(lvl, 5)) + "][" + tag + "] " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    static int toAndroidPriority(int lvl) {
        return Math.min(android.util.Log.ASSERT, android.util.Log.VERBOSE + lvl);
    }
}
