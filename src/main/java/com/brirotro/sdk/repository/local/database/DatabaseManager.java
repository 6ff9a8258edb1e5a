/*
 * Routes writes of sample data, log events and cloud events into DAOs backed by a Room database,
 * and compacts that database on request. init with the Room flag opens the database and builds the
 * DAOs over it, then subscribes to a serialized subject whose queued Runnables run in order on the
 * io scheduler, and registers with the event bus. The static post methods first check the client
 * builder's save-to-DB setting: data and log saves go through the queue, while cloud events are
 * inserted on the caller's thread and then trigger the subject uploader. The DAO getters return
 * null until an init has set them.
 */
package com.brirotro.sdk.repository.local.database;

import android.content.Context;
import android.util.Log;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Subject;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.device.LogUploader;
import com.brirotro.sdk.repository.device.SubjectUploader;
import com.brirotro.sdk.repository.local.database.room.CloudEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.DatabaseManager_Room;
import com.brirotro.sdk.repository.local.database.room.ICloudEventDAO;
import com.brirotro.sdk.repository.local.database.room.ILogEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.LogEvent;
import com.brirotro.sdk.repository.local.database.room.LogEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.VitalDataDAORoom;
import com.brirotro.sdk.repository.local.database.room.VitalDatabase;
import com.brirotro.sdk.repository.local.database.room.VitalDeviceDAO_Room;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;


import androidx.sqlite.db.SupportSQLiteDatabase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class DatabaseManager implements IDBManager {
    /**
     * init compares this value case-insensitively; any other flag skips creating the Room DAOs but
     * still starts the write queue and the event-bus registration.
     */
    public static final String FLAG_USE_ROOM = "FLAG_USE_ROOM";

    /**
     * toSerialized lets onNext be called from several threads at once. A PublishSubject only
     * delivers to current subscribers, so Runnables posted before init subscribes are dropped.
     */
    protected io.reactivex.subjects.Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();
    /**
     * Collects the queue subscription passed to onSubscribe in init.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    IDeviceDAO mIDeviceDAO;
    IDataDAO mIDataDAO;
    ILogEventDAORoom mILogEventDAO;
    ICloudEventDAO mICloudEventDAO;

    private DatabaseManager() {
    }

    /**
     * The JVM creates INSTANCE once, on the first call to getInstance that touches this holder
     * class.
     */
    private static class SingletonHolder {
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context, String flag) {
        if (FLAG_USE_ROOM.equalsIgnoreCase(flag)) {

            // Must run before the DAOs below are built, because they all take the one database
            // object this manager exposes.
            DatabaseManager_Room.getInstance().init(context);

            mIDeviceDAO = new VitalDeviceDAO_Room(DatabaseManager_Room.getInstance().getDatabase());
            mIDataDAO = new VitalDataDAORoom(DatabaseManager_Room.getInstance().getDatabase());
            mILogEventDAO = new LogEventDAORoom(DatabaseManager_Room.getInstance().getDatabase());
            mICloudEventDAO = new CloudEventDAORoom(DatabaseManager_Room.getInstance().getDatabase());
        }
        // onNext runs each Runnable directly, so one write finishes before the next queued write
        // starts on the io worker.
        subject.observeOn(Schedulers.io()).subscribe(new Observer<Runnable>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                disposables.add(subscription);
            }

            @Override
            public void onNext(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable t) {
                LogUtils.e(t);
            }
        });
        // Registers the @Subscribe handlers below, which receive DataSaveEvent and LogDBEvent
        // posts.
        EventBusHelper.register(this);

    }

    /**
     * Sets only the device and data DAOs. It leaves the log and cloud DAOs unchanged and starts no
     * queue, so queued saves run only if the other init has subscribed.
     */
    public void init(IDeviceDAO deviceDAO, IDataDAO dataDAO) {
        mIDeviceDAO = deviceDAO;
        mIDataDAO = dataDAO;
    }

    /**
     * Queues the insert instead of running it. One element uses the single-item insert; any other
     * length, including zero, uses the array insert.
     */
    public void onDataSaveEvent(VitalData... data) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                if (data.length == 1) {
                    getDataDAO().insert(data[0]);
                } else {
                    getDataDAO().insert(data);
                }
            }
        });
    }

    public void onLogDBEvent(LogEvent... data) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                if (data.length == 1) {
                    getLogEventDAO().insert(data[0]);
                } else {
                    getLogEventDAO().insert(data);
                }
            }
        });
    }

    public ICloudEventDAO getCloudEventDAO() {
        return mICloudEventDAO;
    }

    @Override
    public IDataDAO getDataDAO() {
        return mIDataDAO;
    }

    @Override
    public VitalDatabase getDatabase() {
        // Read from the Room manager on every call, whichever init was used, so it needs the Room
        // init to have run.
        return DatabaseManager_Room.getInstance().getDatabase();
    }

    @Override
    public IDeviceDAO getDeviceDAO() {
        return mIDeviceDAO;
    }

    public ILogEventDAORoom getLogEventDAO() {
        return mILogEventDAO;
    }

    /**
     * Get rid of fragmented data space and decrease the database space.
     */
    public void vacuum() {
        try {
            SupportSQLiteDatabase db = getDatabase().getOpenHelper().getWritableDatabase();
            // VACUUM can't run inside an open transaction
            if (!db.inTransaction()) {
                // When a transaction is open, the compaction is skipped without any log entry.
                db.execSQL("VACUUM;");
            }
        } catch (Exception e) {
            LogUtils.e(Log.getStackTraceString(e));
        }
    }


    /**
     * Carries the varargs array unchanged to the background handler
     * onDataSaveEvent(DataSaveEvent).
     */
    public static class DataSaveEvent {
        VitalData[] data;

        public DataSaveEvent(VitalData... data) {
            this.data = data;
        }
    }

    public static class LogDBEvent {
        LogEvent[] data;

        public LogDBEvent(LogEvent... data) {
            this.data = data;
        }
    }

    public static class SubjectSaveEvent {

        Subject[] data;

        public SubjectSaveEvent(Subject... data) {
            this.data = data;
        }
    }

    /**
     * Runs on an event-bus background thread, not on the subject queue, so these inserts can
     * interleave with queued ones.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataSaveEvent(DataSaveEvent event) {
        if (event.data.length == 1)
            getDataDAO().insert(event.data[0]);
        else
            getDataDAO().insert(event.data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLogDBEvent(LogDBEvent event) {
        if (event.data.length == 1)
            getLogEventDAO().insert(event.data[0]);
        else
            getLogEventDAO().insert(event.data);
    }

    /**
     * Unlike the other post methods, this inserts on the caller's thread and then starts the
     * upload task right away.
     */
    public static void postCloudEventSave(CloudEvent... data) {
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            getInstance().getCloudEventDAO().insert(data);
            SubjectUploader.getInstance().startTask();
        }
    }

    public static void postDataSaveEvent(VitalData... data) {
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            getInstance().onDataSaveEvent(data);
        }
    }

    public static void postLogDBEvent(LogEvent... data) {
        // When log upload is off, logs are never stored, whatever the save-to-DB setting is.
        if (!LogUploader.enable) {
            return;
        }
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            getInstance().onLogDBEvent(data);
        }
    }

}
