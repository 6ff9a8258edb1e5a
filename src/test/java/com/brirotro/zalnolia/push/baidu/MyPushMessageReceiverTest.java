package com.brirotro.zalnolia.push.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import com.baidu.android.pushservice.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A pass-through message that the push service broadcasts reaches the receiver the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void pushMessageReachesOnMessage() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "hello")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"mykey\":\"v\"}");

        // Android delivers it, as it would, to the receiver that the manifest names for the action.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(context, push);

        assertTrue(ShadowLog.getLogsForTag(MyPushMessageReceiver.TAG).stream().anyMatch(
                log -> log.msg.equals("透传消息 onMessage=\"hello\" customContentString={\"mykey\":\"v\"}")));
    }
}
