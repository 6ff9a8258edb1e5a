/*
 * Sends log records to the xlog writer, either on the caller's thread or through a queue drained
 * by one background thread. init must run first. It picks a per-process log and cache directory
 * under the app data dir and stores the size, count and expiry limits in static fields. It then
 * builds an Xlog instance and installs it as the backend of Log. writeLogToFile and saveLogInfo
 * both end in handleLogSave, which picks the Log method from the record's level. getNewLogFile and
 * its helpers prune old log_*.txt files, then reuse the newest one or create a new one.
 */
package com.brirotro.sdk.common.utils.log;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.brirotro.sdk.common.BuildConfig;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.utils.ProcessUtils;


import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import org.apache.commons.lang3.time.DateFormatUtils;

public class LogFileManager {
    private static final String LOG_FILE_DATE_FORMAT = "MMddHHmmss";
    private static final int DEFAULT_MAX_FILE_SIZE = 50 * 1024 * 1024;
    private static final int DEFAULT_MAX_FILES_COUNT = 30;
    /**
     * Expiry in seconds: 20 days times 86,400 is 1,728,000. getNewLogFile multiplies it by 1000 to
     * compare it with millisecond file times.
     */
    private static final int DEFAULT_EXPIRE = 20 * 24 * 60 * 60;
    /**
     * These statics are shared by every caller and overwritten by each init call; getNewLogFile
     * reads the directory and the three limits.
     */
    private static String mLogFileDir;
    private static File mCurrentLogFile;
    private static int maxFileSize = DEFAULT_MAX_FILE_SIZE;
    private static int maxFileCount = DEFAULT_MAX_FILES_COUNT;
    private static int expire = DEFAULT_EXPIRE;
    private static final int MSG_LOGINFO_STRING = 1;
    private static final int MSG_LOGINFO_BEAN = 2;
    private static final String DATA_KEY_LOG = "log";
    private long xlogInstance = 0;
    public static final String TAG = "LogFileManager";
    private static volatile LogFileManager INSTANCE = null;
    /**
     * toSerialized lets onNext be called from several threads at once. The constructor's
     * subscription drains the queue.
     */
    private final Subject<Runnable> logEventPS = PublishSubject.<Runnable>create().toSerialized();
    /**
     * The match ignores case, so LOG_1.TXT passes but log.txt does not, because the prefix needs
     * the underscore.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();

            return tmp.startsWith("log_") && tmp.endsWith(".txt");
        }
    };
    private Disposable disposable;


    private static String mLogCacheFileDir;

    /**
     * Double-checked locking; the volatile INSTANCE keeps a second thread from seeing a half-built
     * object.
     */
    public static LogFileManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogFileManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogFileManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @param rootDir log directory, relative to the app's data dir
     */
    public void init(Context context, String rootDir) {
        init(context, rootDir, DEFAULT_MAX_FILE_SIZE, DEFAULT_MAX_FILES_COUNT);
    }

    /**
     * @param rootDir      log directory, relative to the app's data dir
     * @param maxFileSize  if file size > maxFileSize, will create a new file
     * @param maxFileCount if file count > maxFileCount, will delete the oldest files
     */
    public void init(Context context, String rootDir, int maxFileSize, int maxFileCount) {
        init(context, rootDir, maxFileSize, maxFileCount, DEFAULT_EXPIRE);
    }

    /**
     * @param rootDir      log directory, relative to the app's data dir
     * @param maxFileSize  if file size > maxFileSize, will create a new file
     * @param maxFileCount if file count > maxFileCount, will delete the oldest files
     */
    public void init(Context context, String rootDir, int maxFileSize, int maxFileCount, int expire) {
        String subProcessName = null;
        String currentProcessName = ProcessUtils.getCurrentProcessName(context);
        // Only a non-main process whose name contains ':' gets its own directory, named after the
        // text past the first colon. For example, "app:push" writes to rootDir/push and
        // rootDir/push/cache. Every other case uses rootDir/main.
        if (!ProcessUtils.isMainProcess(context) && currentProcessName != null
                && currentProcessName.indexOf(':') != -1) {
            subProcessName = currentProcessName.substring(currentProcessName.indexOf(':') + 1);
            mLogFileDir = ensureFileDirExist(context, rootDir + "/" + subProcessName);
            mLogCacheFileDir = ensureFileDirExist(context, rootDir + "/" + subProcessName + "/cache");
        } else {
            mLogFileDir = ensureFileDirExist(context, rootDir + "/main");
            mLogCacheFileDir = ensureFileDirExist(context, rootDir + "/main/cache");
        }
        // These limits only drive getNewLogFile. The Xlog instance gets its own literal size and
        // age values below.
        LogFileManager.maxFileSize = maxFileSize;
        LogFileManager.maxFileCount = maxFileCount;
        LogFileManager.expire = expire;

        // The xlog in use is plain Java (stubs/java): no native library is loaded.
        Xlog.XLogConfig config = new Xlog.XLogConfig();
        config.level = 0;
        config.mode = 0;
        config.logdir = mLogFileDir;
        config.nameprefix = "vivalink";
        config.compressmode = 0;
        config.pubkey = "";
        config.cachedir = mLogCacheFileDir;
        config.cachedays = 0;

        Xlog xlog = new Xlog();
        xlogInstance = xlog.newXlogInstance(config);
        xlog.setMaxFileSize(xlogInstance, 1073741824);
        xlog.setMaxAliveTime(xlogInstance, 1296000);

        // handleLogSave's Log calls reach this writer only after this line, so init has to run
        // before any record is written.
        Log.setLogImp(xlog);
        // Console echo is on only in debug builds.
        if (BuildConfig.DEBUG) {
            xlog.setConsoleLogOpen(xlogInstance, true);
        } else {
            xlog.setConsoleLogOpen(xlogInstance, false);
        }
        // Opens the appender in async mode at debug level, using the same directories and name
        // prefix as the config above.
        xlog.appenderOpen(Xlog.LEVEL_DEBUG, Xlog.AppednerModeAsync, mLogCacheFileDir, mLogFileDir, "vivalink", 0);
    }

    private LogFileManager() {
        // SingleScheduler runs every queued Runnable on one worker thread in arrival order, so
        // async writes never overlap one another. doOnError reports stream errors through Log.e.
        disposable = logEventPS.observeOn(new SingleScheduler()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("error", throwable.getLocalizedMessage());
            }
        }).subscribe(new Consumer<Runnable>() {
            @Override
            public void accept(Runnable runnable) throws Exception {
                runnable.run();
            }
        });
    }

    public void setConsoleLogOpen(boolean open) {
        Log.setConsoleLogOpen(open);
    }

    /**
     * The name holds no year and is precise only to the second. Two calls within one second get
     * the same path. Returns null when FileUtils.makeFile reports failure.
     */
    private File createNewLogFile() {
        String path = mLogFileDir + "/log_" + DateFormatUtils.format(new Date(), LOG_FILE_DATE_FORMAT) + ".txt";
        if (FileUtils.makeFile(path))
            return new File(path);
        return null;
    }

    /**
     * Resolves rootDir under FileUtils.getDataDir and creates any missing parents. It returns the
     * path even if mkdirs fails.
     */
    private String ensureFileDirExist(Context context, String rootDir) {
        String directoryPath = FileUtils.getDataDir(context).getAbsolutePath() + "/" + rootDir;
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return directoryPath;
    }

    /**
     * Returns a log_*.txt file to write to. With none on disk it creates one. Otherwise it sorts
     * them oldest first and trims by count, then by age. It reuses the newest survivor while that
     * file is under maxFileSize and creates a new file if not. The result can be null when
     * creation fails.
     */
    private File getNewLogFile() {

        File tempFile;
        File dir = new File(mLogFileDir);
        File[] fileArray = dir.listFiles(fileFilter);

        if (fileArray == null || fileArray.length == 0) {
            tempFile = createNewLogFile();
        } else {
            List<File> filesOrder = sortFiles(fileArray);
            /*Delete out of count */
            Iterator<File> iterator = filesOrder.iterator();
            // With maxFileCount 30 and 32 files, the two oldest are deleted. A file that fails to
            // delete stays in the list and the loop moves on to the next one.
            while (filesOrder.size() > maxFileCount) {
                if (iterator.hasNext()) {
                    File file = iterator.next();
                    if (FileUtils.deleteFile(file)) {
                        iterator.remove();
                    }
                } else {
                    // This ends the loop when every file has been tried, so repeated delete
                    // failures cannot loop forever.
                    break;
                }
            }

            long currentTime = System.currentTimeMillis();
            Iterator<File> expireIterator = filesOrder.iterator();
            while (expireIterator.hasNext()) {
                File file = expireIterator.next();
                long fileTime = file.lastModified();
                // expire * 1000L is done in long arithmetic. The default 1,728,000 s becomes
                // 1,728,000,000 ms, so a file last modified more than 20 days ago is removed.
                if (currentTime - fileTime > expire * 1000L) {
                    if (FileUtils.deleteFile(file)) {
                        expireIterator.remove();
                    }
                }
            }
            // The list is oldest first, so the last entry is the newest file.
            if (filesOrder.size() > 0 && filesOrder.get(filesOrder.size() - 1).length() < maxFileSize) {
                tempFile = filesOrder.get(filesOrder.size() - 1);
            } else {
                tempFile = createNewLogFile();
            }
        }
        return tempFile;
    }


    /**
     * synchronized, so direct calls and the background worker never interleave a write. A null
     * record is ignored. A null priority makes the switch throw NullPointerException, which the
     * catch below swallows like any other Exception.
     */
    private synchronized void handleLogSave(LogInfo logInfo) {
        if (logInfo == null) {
            return;
        }
        try {

            switch (logInfo.priority) {
                case VERBOSE:
                    Log.v(logInfo.tag, logInfo.getInfo());
                    break;

                case DEBUG:
                    Log.d(logInfo.tag, logInfo.getInfo());
                    break;

                case INFO:
                    Log.i(logInfo.tag, logInfo.getInfo());
                    break;

                case WARN:
                    Log.w(logInfo.tag, logInfo.getInfo());
                    break;

                case ERROR:
                    Log.e(logInfo.tag, logInfo.getInfo());
                    break;

                case ASSERT:
                    Log.f(logInfo.tag, logInfo.getInfo());
                    break;
                // NOTHING and INTERNAL have no case of their own and are written at verbose level.
                default:
                    Log.v(logInfo.tag, logInfo.getInfo());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<File> sortFiles(File[] fileArray) {
        // Arrays.asList is fixed-size. The copy into an ArrayList is what lets getNewLogFile call
        // iterator.remove.
        List<File> fileList = Arrays.asList(fileArray);
        Collections.sort(fileList, new FileComparator());
        return new ArrayList<File>(fileList);
    }

    /**
     * Orders files by last-modified time ascending, oldest first. Equal times return 1 and never
     * 0.
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            if (f1.lastModified() < f2.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }

    }

    /**
     * With isSync true the record is written on the caller's thread before returning. Otherwise it
     * is queued and written later on the single worker thread, in submission order.
     */
    public void writeLogToFile(LogInfo logInfo, boolean isSync) {
        if (isSync) {
            handleLogSave(logInfo);
        } else {
            logEventPS.onNext(new Runnable() {
                @Override
                public void run() {
                    handleLogSave(logInfo);
                }
            });
        }
    }


    /**
     * Package-level path that writes at once on the caller's thread, the same as writeLogToFile
     * with isSync true.
     */
    static void saveLogInfo(LogFileManager logFileManager, LogInfo logInfo) {
        logFileManager.handleLogSave(logInfo);
    }
}
