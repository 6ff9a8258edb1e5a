// Stand-in for the Android platform's default uncaught-exception handler, which a phone's app
// process has before its Application starts: crash reporters (Bugly) hand a crash on to it after
// recording it, and end the process themselves when there is none. Registered as a JUnit listener
// (pom, surefire), it logs the crash as the platform does; the host's JVM, which runs one app start
// after another, stays up where the platform would end the app's process.
// Tests with their own Robolectric configuration run in their own sandbox, that is their own copy of
// the app's classes, as another process would: each sandbox keeps its own handler chain, begun on
// the platform's handler, so the crash handlers of one copy never hand on to those of another (Bugly
// takes a handler of its own class name further down as a loop and ends the process).
package stubs.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlatformCrashHandler extends RunListener {
    private static final Thread.UncaughtExceptionHandler PLATFORM = (thread, e) -> {
        System.err.println("FATAL EXCEPTION: " + thread.getName());
        e.printStackTrace();
    };
    private final Map<String, Thread.UncaughtExceptionHandler> sandboxes = new HashMap<>();
    private String sandbox;

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM);
    }

    @Override
    public void testStarted(Description description) {
        Config config = description.getTestClass() == null ? null : description.getTestClass().getAnnotation(Config.class);
        String next = config == null ? "" : Arrays.toString(config.instrumentedPackages());
        if (!next.equals(sandbox)) {
            if (sandbox != null) {
                sandboxes.put(sandbox, Thread.getDefaultUncaughtExceptionHandler());
            }
            Thread.setDefaultUncaughtExceptionHandler(sandboxes.getOrDefault(next, PLATFORM));
            sandbox = next;
        }
    }
}
