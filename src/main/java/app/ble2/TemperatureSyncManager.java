/*
 * Process-wide singleton that runs two independent timers for remote temperature sync. start polls
 * the server for readings newer than lastSyncTime and feeds each into
 * DeviceManager.handleTemperature. It also arms a 300000 ms main-thread timeout that posts
 * RemoteTemperatureTimeOutEvent unless fresh data pushes it back. startUploadTimer separately
 * pushes unsynced stored readings every 180000 ms. The running flag guards start and stop and is
 * mirrored into LiveData for observers.
 */
package app.ble2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.vdireader.VDIType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.api.DataRepository;
import app.callback.ListCallback;
import app.error.NetworkError;
import app.event.RemoteTemperatureTimeOutEvent;
import app.device3.DeviceManager;
import app.session.AccountSession;
import app.storage.OrmLiteRepository;

import org.greenrobot.eventbus.EventBus;
import util.TimeUtil;

public class TemperatureSyncManager {

    /**
     * Poll cursor: start sets it, each delivered reading advances it, and stop nulls it.
     */
    private static volatile Long lastSyncTime;
    private static volatile TemperatureSyncManager instance;

    private Timer pollTimer;
    private TimerTask pollTask;
    private Timer uploadTimer;
    private Context context;

    /**
     * Bound to the main Looper, so timeoutRunnable always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily with the value false on first access.
     */
    private MutableLiveData<Boolean> runningLiveData;
    private boolean running = false;

    private TemperatureSyncManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile instance; only the application context is kept, so
     * the singleton holds no Activity.
     */
    public static TemperatureSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TemperatureSyncManager.class) {
                if (instance == null) {
                    instance = new TemperatureSyncManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void uploadTemperatures() {
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();

        // With no profile loaded, this tick is skipped; errors are ignored too, so the next 180000
        // ms tick is the retry.
        if (profile == null) {
            return;
        }
        // push unsync temperatures

        OrmLiteRepository.getInstance(context).queryUnsyncedTemperaturesAsync(null, profile, new ListCallback<Temperature>() {
            @Override
            public void onSuccess(List<Temperature> list) {
                saveTemperatures(list);
            }

            @Override
            public void onError(NetworkError error) {

            }
        });

    }

    private void saveTemperatures(List<Temperature> list) {
        DataRepository.getInstance(context).uploadTemperatures(null, list, null);
    }

    public void stopUploadTimer() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            // Nulling the timer lets a later startUploadTimer create a new one.
            uploadTimer = null;
        }
    }

    public MutableLiveData<Boolean> getRunningLiveData() {
        if (runningLiveData == null) {
            runningLiveData = new MutableLiveData<>();
            runningLiveData.setValue(false);
        }
        return runningLiveData;
    }

    /**
     * Runs on the poll Timer's thread.
     */
    public void fetchTemperatures() {
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();

        if (profile == null) {
            return;
        }

        DataRepository.getInstance(context).getLatestTemperature(
                null, profile, lastSyncTime, new ListCallback<Temperature>() {
                    @Override
                    public void onSuccess(List<Temperature> list) {

                        // Empty results do not reset the timeout, so 300000 ms of empty polls ends
                        // in a timeout event. Results arriving after stop are dropped.
                        if (list.isEmpty() || !running) {
                            return;
                        }

                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, 300000);
                        // Walks the list from last index to first, so lastSyncTime ends at the
                        // record time of element 0. Example: three items are handled in order 2,
                        // 1, 0.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Temperature item = list.get(i);
                            item.setSync(true);
                            // Each reading gets the current profile's thresholds and NORMAL
                            // status, so the alert check in handleTemperature applies to it.
                            item.setAlertThresholdMin(profile.getAlertThresholdMin());
                            item.setAlertThresholdMax(profile.getAlertThresholdMax());
                            item.setTemperatureStatus(VDIType.TEMPERATURE_STATUS.NORMAL);

                            lastSyncTime = item.getRecordTime();
                            DeviceManager.getInstance(context).handleTemperature(profile, item);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {

                    }
                }
        );

    }

    public void setRunning(boolean running) {
        this.running = running;
        // LiveData.setValue must be called on the main thread, so start, stop and setRunning need
        // main-thread callers.
        getRunningLiveData().setValue(this.running);
    }

    public void start() {
        if (running) {
            return;
        }

        setRunning(true);
        handler.postDelayed(timeoutRunnable, 300000);
        // The cursor starts 30000 before now, so the first poll asks for recent readings.
        lastSyncTime = TimeUtil.now() - 30000;
        pollTimer = new Timer("远程监控获取温度");
        pollTask = new TimerTask() {
            @Override
            public void run() {
                fetchTemperatures();
            }
        };
        // First poll after 5000 ms, then fixed-delay repeats every 66000 ms.
        pollTimer.schedule(pollTask, 5000, 66000);
    }

    public void startUploadTimer() {
        // A second call is ignored while a timer exists. The first upload runs 180000 ms after
        // start, then every 180000 ms.
        if (uploadTimer != null) {
            return;
        }
        uploadTimer = new Timer("上传温度");
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadTemperatures();
            }
        }, 180000, 180000);

    }

    /**
     * Stops polling, the timeout and the cursor only; the upload timer runs until stopUploadTimer
     * is called.
     */
    public void stop() {
        if (!running) {
            return;
        }

        setRunning(false);
        handler.removeCallbacks(timeoutRunnable);
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        lastSyncTime = null;
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new RemoteTemperatureTimeOutEvent());
        }
    };
}
