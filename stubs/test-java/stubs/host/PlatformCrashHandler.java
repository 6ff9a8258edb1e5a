// Stand-in for the Android platform's default uncaught-exception handler, which a phone's app
// process has before its Application starts: crash reporters (Bugly) hand a crash on to it after
// recording it, and end the process themselves when there is none. Registered as a JUnit listener
// (pom, surefire), it logs the crash as the platform does; the host's JVM, which runs one app start
// after another, stays up where the platform would end the app's process.
package stubs.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class PlatformCrashHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
        });
    }
}
