package com.brirotro.sdk.common.utils.log;


import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/**
 * Log capturing module
 *
 */

public class LogcatCapture {
    private static final String ANDROID_LOG_TIME_FORMAT = "MM-dd HH:mm:ss.SSS";
    /**
     * Pattern in the timestamp form logcat accepts for -T, built from the time the command is
     * assembled.
     */
    private static SimpleDateFormat logCatDate = new SimpleDateFormat(ANDROID_LOG_TIME_FORMAT);
    /**
     * volatile so the reading loop sees stopMonitor's false from another thread.
     */
    private volatile boolean started;
    private volatile Process process;
    private Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();
    private CompositeDisposable disposables = new CompositeDisposable();
    public LogcatListener listener;

    /**
     * @param listener listener to receive log events
     */
    public LogcatCapture(LogcatListener listener) {
        this.listener = listener;
    }

    /**
     * run command
     *
     * @param tag the tag to monitor
     */
    private void executeCommand(String tag) {
        listener.onStart();
        BufferedReader bufferedReader = null;
        try {
            // -T with the current time keeps only lines logged since then and follows new ones.
            // -s with tag:V and *:S keeps lines of the given tag at every level and silences all
            // others.
            List<String> commandLine = new ArrayList<>();
            commandLine.add("logcat");
            commandLine.add("-bmain");
            commandLine.add("-vtime");
            commandLine.add("-s");
            commandLine.add("-T" + logCatDate.format(new Date()));
            commandLine.add(tag + ":V");
            commandLine.add("*:S");
            ProcessBuilder processBuilder = new ProcessBuilder();
            process = processBuilder.command(commandLine).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Checked on each line; stopMonitor also ends the process, which ends the read.
                if (started) {
                    listener.onLogcatUpdate(line);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * start monitor
     *
     * @param tag the tag to monitor
     */
    public void startMonitor(final String tag) {
        // Repeat starts are ignored until stopMonitor runs. started is set before the command is
        // queued, so its loop sees true.
        if (started) {
            return;
        }
        started = true;
        subject = PublishSubject.<Runnable>create().toSerialized();
        subject.observeOn(Schedulers.newThread()).subscribe(new Observer<Runnable>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
            }

            @Override
            public void onComplete() {
            }
        });
        subject.onNext(() -> executeCommand(tag));
    }

    /**
     * stop monitor
     */
    public void stopMonitor() {
        if (!started) {
            return;
        }
        started = false;
        if (process != null) {
            process.destroy();
        }
        subject.onComplete();
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
        // Called as soon as the flag clears, whether or not executeCommand has finished reading.
        listener.onComplete();
    }

    public interface LogcatListener {
        /**
         * called once monitor has been started
         */
        void onStart();

        /**
         * @param line the logcat line when have been updated
         */
        void onLogcatUpdate(String line);

        /**
         * called once monitor has been finished
         */
        void onComplete();
    }
}
