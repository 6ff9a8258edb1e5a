package util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, the way to the system setting that allows it, and the
 * channels and builders of the app's notifications.
 */
public class NotificationPermissionHelper {

    /** Lets a caller set sound, lights and vibration of a channel before it is created. */
    public interface ChannelConfigurator {
        void configure(NotificationChannel channel);
    }

    private final Context context;
    private NotificationCompat.Builder builder;

    public NotificationPermissionHelper(Context context) {
        this.context = context;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens this app's notification settings; the result comes back under requestCode. */
    public static void openNotificationSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Creates the channel (API 26 on; before that there are none) after the configurator has set it up. */
    public static void createChannel(Context context, String id, String name, int importance,
                                     ChannelConfigurator configurator) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        if (configurator != null) {
            configurator.configure(channel);
        }
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /** Creates the channel and starts a notification on it; finish it with the builder, then build(). */
    public NotificationCompat.Builder createChannel(int smallIcon, String id, String name, int importance) {
        createChannel(context, id, name, importance, null);
        builder = new NotificationCompat.Builder(context, id).setSmallIcon(smallIcon);
        return builder;
    }

    public Notification build() {
        return builder.build();
    }

    // The fluent form app.ui.NotificationHelper uses: start on a channel, set the parts, then
    // notify(id) posts the notification (again on each call).

    public NotificationPermissionHelper channel(int smallIcon, String id, String name, int importance) {
        createChannel(smallIcon, id, name, importance);
        return this;
    }

    /** Starts a notification on a channel that was created before, with its own settings. */
    public NotificationPermissionHelper simpleChannel(int smallIcon, String id, int importance) {
        builder = new NotificationCompat.Builder(context, id).setSmallIcon(smallIcon).setPriority(priorityFor(importance));
        return this;
    }

    private static int priorityFor(int importance) {
        if (importance >= NotificationManagerCompat.IMPORTANCE_MAX) return NotificationCompat.PRIORITY_MAX;
        if (importance >= NotificationManagerCompat.IMPORTANCE_HIGH) return NotificationCompat.PRIORITY_HIGH;
        if (importance >= NotificationManagerCompat.IMPORTANCE_DEFAULT) return NotificationCompat.PRIORITY_DEFAULT;
        if (importance >= NotificationManagerCompat.IMPORTANCE_LOW) return NotificationCompat.PRIORITY_LOW;
        return NotificationCompat.PRIORITY_MIN;
    }

    public NotificationPermissionHelper contentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationPermissionHelper largeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public NotificationPermissionHelper autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationPermissionHelper priority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationPermissionHelper sound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public NotificationPermissionHelper contentTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationPermissionHelper contentText(String text) {
        builder.setContentText(text);
        return this;
    }

    public NotificationPermissionHelper ticker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationPermissionHelper style(NotificationCompat.Style style) {
        builder.setStyle(style);
        return this;
    }

    /** Continues the notification started before. */
    public NotificationPermissionHelper builder() {
        return this;
    }

    /** Ends the setup; nothing is posted before notify. */
    public void create() {
    }

    /** Ends the setup; nothing is posted before notify. */
    public void show() {
    }

    public void notify(int id) {
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
