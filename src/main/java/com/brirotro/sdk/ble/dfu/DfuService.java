/*
 * Runs the Nordic DFU library's firmware-update service with the SDK's own notification settings.
 * onCreate prepares the foreground notification. On Android O and later it creates the channel
 * whose id updateForegroundNotification later sets on the library's builder. Below O it calls
 * startForeground with a blank notification. Tapping the notification opens NotificationActivity,
 * and the library's debug output follows the build's DEBUG flag.
 */
package com.brirotro.sdk.ble.dfu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import no.nordicsemi.android.dfu.DfuBaseService;
import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.ble.ota.NotificationActivity;

public class DfuService extends DfuBaseService {

    private static final String channelName = "BRIROTRO Dfu Service";

    /**
     * Must equal the id set in updateForegroundNotification, or the notification would name a
     * channel that was never created.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.brirotro.sdk.vSDK";

    /**
     * NotificationChannel exists only from API 26; the SDK check in onCreate keeps this method off
     * older devices.
     */
    @TargetApi(26)
    private void startMyOwnForegroundNotificationChannel() {
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startMyOwnForegroundNotificationChannel();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder) {
        builder
                .setOngoing(true)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentTitle("OTA Process...")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);
    }
}
