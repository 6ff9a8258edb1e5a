/*
 * Checks that a formatted info line reaches an .xlog file once VitalLog is initialised and
 * LogUtils logging and file writing are turned on, by polling the log folder for the formatted
 * text.
 */
package com.brirotro.sdk.common.utils.log;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Once the SDK's log is started and opened, a log line lands in the log file. */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void openedLogIsWrittenToTheLogFolder() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        VitalLog.init(context);
        LogUtils.openLog();
        LogUtils.allowWriteToFile(true);
        LogUtils.i("temperature %d saved", 37);

        // The folder is log/main next to the app's files directory, not inside it.
        File dir = new File(context.getFilesDir().getParentFile(), "log/main");
        String text = "";
        // Polls up to 50 times, 100 ms apart, for about 5 s in all, reading only the first .xlog
        // file it finds.
        for (int i = 0; i < 50 && !text.contains("temperature 37 saved"); i++) {
            Thread.sleep(100);
            File[] files = dir.listFiles((d, name) -> name.endsWith(".xlog"));
            text = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
        }
        assertTrue(text, text.contains("temperature 37 saved"));
    }
}
