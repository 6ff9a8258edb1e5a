/*
 * Sends the push service's pass-through message broadcast to the app's own package and checks that
 * the receiver logs the message text and its custom content under its tag.
 */
package com.brirotro.zalnolia.push.baidu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A pass-through message that the push service broadcasts reaches, through Android, the receiver the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void pushMessageReachesOnMessage() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Limiting the intent to the app's package means only this app's receivers are matched;
        // the extras carry the message body and a JSON custom-content string that the receiver
        // echoes in its log.
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "hello")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"mykey\":\"v\"}");

        context.sendBroadcast(push);
        // The broadcast is queued on the main looper, so onReceive has not run until the looper is
        // idled and the log would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The log line must match exactly, including the quotes around the message and the raw
        // JSON text.
        assertTrue(ShadowLog.getLogsForTag(MyPushMessageReceiver.TAG).stream().anyMatch(
                log -> log.msg.equals("透传消息 onMessage=\"hello\" customContentString={\"mykey\":\"v\"}")));
    }
}
