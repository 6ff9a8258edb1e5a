/*
 * Posts and cancels the app's status-bar notifications for low battery, charger battery, device
 * loss, temperature and caller-chosen warnings through NotificationPermissionHelper, as one shared
 * instance. Each fixed notification is built once, kept in a field, and reused, so later calls
 * only change its text and post it again under its own id: 100 temperature, 102 battery, 103
 * charger, 105 device lost. Battery and charger alerts share a 30-minute throttle that cancelAll
 * resets. Each notification tap opens the launcher intent through a PendingIntent with its own
 * request code.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.SplashActivity;

import util.NotificationPermissionHelper;
import util.TimeUtil;

import util.temperature.TemperatureUtils;

import java.text.DecimalFormat;

public class NotificationHelper {
    /**
     * volatile makes a fully built instance visible to other threads as soon as it is assigned.
     */
    private static volatile NotificationHelper instance;

    /**
     * Always the application context, set by getInstance, so the singleton does not hold on to an
     * activity.
     */
    private Context context;
    private NotificationPermissionHelper temperatureNotification;
    private NotificationPermissionHelper batteryNotification;
    private NotificationPermissionHelper chargerNotification;
    private NotificationPermissionHelper lostNotification;

    /**
     * The # pattern drops a trailing zero and rounds to one decimal, so 38.0 gives "38℃" and 38.46
     * gives "38.5℃".
     */
    private DecimalFormat celsiusFormat = new DecimalFormat("#.#℃");
    private DecimalFormat fahrenheitFormat = new DecimalFormat("#.#℉");
    /**
     * Times of the last posted battery and charger alerts; null means the next call posts right
     * away.
     */
    private Long lastBatteryTime = null;
    private Long lastChargerTime = null;
    private Uri soundUri = null;

    private NotificationHelper(Context context) {
        this.context = context;
        // Points at the raw alarm resource in this app's package, used as the sound for the
        // Warning channel and the temperature alert.
        this.soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
        // Notification channels exist only from Android O, so the Warning channel with lights,
        // vibration and the alarm sound is set up only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationPermissionHelper.createChannel(context,
                    "Warning",
                    context.getString(R.string.notification_name_warning),
                    NotificationManager.IMPORTANCE_MAX,
                    new NotificationPermissionHelper.ChannelConfigurator() {

                        @Override
                        public void configure(NotificationChannel channel) {
                            channel.enableLights(true);
                            channel.enableVibration(true);
                            // Keeps the channel's existing audio attributes and only replaces the
                            // sound.
                            channel.setSound(soundUri, channel.getAudioAttributes());
                        }
                    });
        }

    }
    /**
     * The whole method is synchronized, and the inner lock and second null check still ensure that
     * only one instance is built.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing until showBatteryLow has built the notification at least once.
     */
    public void cancelBattery() {
        if(batteryNotification != null) {
            NotificationPermissionHelper.cancel(context, 102);
        }
    }

    public void cancelCharger() {
        if(chargerNotification != null) {
            NotificationPermissionHelper.cancel(context, 103);
        }
    }

    /**
     * The first call builds and shows the notification; every call, the first included, then posts
     * it again under id 105.
     */
    public void showDeviceLost() {
        if(lostNotification == null) {
            Intent intent = SplashActivity.createLauncherIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_MUTABLE is set together with FLAG_UPDATE_CURRENT, so an existing PendingIntent
            // with this request code gets its extras replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(context.getString(R.string.dialog_device_lost));
            lostNotification = new NotificationPermissionHelper(context);
            lostNotification
                    .channel(R.mipmap.ic_slices,"Nomal", context.getString(R.string.notification_name_nomal), NotificationManager.IMPORTANCE_MAX)
                    .contentIntent(pendingIntent)
                    .largeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .contentTitle(context.getString(R.string.notification_connectiton_title))
                    .style(bigTextStyle)
                    .contentText(context.getString(R.string.dialog_device_lost))
                    .ticker(context.getString(R.string.dialog_device_lost))
                    .autoCancel(true)
                    .show();
        }
        lostNotification.notify(105);
    }

    /**
     * Clearing both timestamps lets the next battery or charger alert post at once instead of
     * waiting out its 30 minutes. Warnings posted under caller-chosen ids are not cancelled here.
     */
    public void cancelAll() {
        this.lastBatteryTime = null;
        this.lastChargerTime = null;
        NotificationPermissionHelper.cancel(context, 100);
        NotificationPermissionHelper.cancel(context, 103);
        NotificationPermissionHelper.cancel(context, 102);
        NotificationPermissionHelper.cancel(context, 105);
    }

    public void showBatteryLow(String model) {
        long now = TimeUtil.now();
        // 30 * 60 * 1000 = 1,800,000. With a last alert at 0, a call at 1,000,000 returns early,
        // and a call at 1,800,000 posts the alert.
        if(lastBatteryTime == null || now - lastBatteryTime >= 30 * 60 * 1000) {
        } else {
            return;
        }
        // The time is stored before the notification is built, so the throttle starts from this
        // call.
        lastBatteryTime = now;
        if(batteryNotification == null) {
            Intent intent = SplashActivity.createLauncherIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each notification uses its own request code (1001 to 1005), so their PendingIntents
            // do not overwrite one another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            batteryNotification = new NotificationPermissionHelper(context);
            batteryNotification
                    .channel(R.mipmap.ic_slices,"Nomal",context.getString(R.string.notification_name_nomal),NotificationManager.IMPORTANCE_MAX)
                    .contentIntent(pendingIntent)
                    .largeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .autoCancel(true)
                    .contentTitle(context.getString(R.string.notification_battery_title));
            // The title is fixed when the builder is created; only the text below changes on later
            // calls.
            batteryNotification.create();
        }
        // The device model is put into the localized message, which fills the expanded text, the
        // collapsed text and the ticker.
        String message = context.getString(R.string.notification_battery_message, model);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        batteryNotification.builder()
                .style(bigTextStyle)
                .contentText(message)
                .ticker(message);
        batteryNotification.notify(102);
    }

    public void showChargerBattery(String model) {
        long now = TimeUtil.now();
        if(lastChargerTime == null || now - lastChargerTime >= 30 * 60 * 1000) {
        } else {
            return;
        }
        lastChargerTime = now;
        if(chargerNotification == null) {
            Intent intent = SplashActivity.createLauncherIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            chargerNotification = new NotificationPermissionHelper(context);
            chargerNotification
                    .channel(R.mipmap.ic_slices,"Nomal",context.getString(R.string.notification_name_nomal),NotificationManager.IMPORTANCE_MAX)
                    .contentIntent(pendingIntent)
                    .largeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .autoCancel(true)
                    .contentTitle(context.getString(R.string.notification_charger_battery_title));
            chargerNotification.create();
        }
        String message = context.getString(R.string.notification_charger_battery_message, model);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        chargerNotification.builder()
                .style(bigTextStyle)
                .contentText(message)
                .ticker(message);
        chargerNotification.notify(103);
    }

    /**
     * A new helper is built on every call, with nothing kept, so the same notificationId with new
     * text replaces the earlier warning.
     */
    public void showWarning(int notificationId, String title, String message) {
        Intent intent = SplashActivity.createLauncherIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1004, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationPermissionHelper warningNotification = new NotificationPermissionHelper(context);
        warningNotification
                .channel( R.mipmap.ic_slices,"Nomal",context.getString(R.string.notification_name_warning),NotificationManager.IMPORTANCE_MAX)
                .contentIntent(pendingIntent)
                .largeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .autoCancel(true)
                .show();
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        // The title is set here, after show(), together with the message, and then posted under
        // the caller's id.
        warningNotification.builder()
                .style(bigTextStyle)
                .contentText(message)
                .contentTitle(title)
                .ticker(message);
        warningNotification.notify(notificationId);
    }

    /**
     * Not throttled: each call updates and posts notification 100 again.
     */
    public void showTemperature(String model, Integer codeUnit, float temperature) {
        if(temperatureNotification == null) {
            Intent intent = SplashActivity.createLauncherIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1003, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            temperatureNotification = new NotificationPermissionHelper(context);
            // Uses the Warning channel set up in the constructor, and also sets the alarm sound on
            // the notification itself.
            temperatureNotification
                    .simpleChannel(R.mipmap.ic_slices,"Warning",NotificationManager.IMPORTANCE_MAX)
                    .contentIntent(pendingIntent)
                    .largeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .autoCancel(true)
                    .priority(6)
                    .sound(soundUri)
                    .contentTitle(context.getString(R.string.notification_temperature_title));
            temperatureNotification.create();
        }
        String message;
        // codeUnit is unboxed for the comparison, so it must not be null. The value 2 formats the
        // reading as Celsius; any other value converts it to Fahrenheit first.
        if(codeUnit == 2) {
            message = context.getString(R.string.notification_temperature_message, model, celsiusFormat.format(temperature));
        } else {
            message = context.getString(R.string.notification_temperature_message, model, fahrenheitFormat.format(TemperatureUtils.celsiusToFahrenheit(temperature)));
        }
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        temperatureNotification.builder()
                .style(bigTextStyle)
                .contentText(message)
                .ticker(message);
        temperatureNotification.notify(100);
    }
}
