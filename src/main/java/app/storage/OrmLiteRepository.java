/*
 * Serves the RemoteApi calls from a local SQLite store through ORMLite DAOs that a shared open
 * helper supplies, and exists once per process. Each supported call hands a private worker to
 * AppExecutor's disk-IO executor. Each worker checks the LifecycleOwner before and after its
 * database step and returns without any callback once the owner is DESTROYED. Most rows are scoped
 * by accountId and profileId columns, and memo sub-models are kept as a JSON string column. An
 * SQLException is printed and reported to the callback as a NetworkError. logout prunes
 * temperatures and day statistics older than about six months.
 */
package app.storage;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brirotro.baselibrary.base.BaseOrmLiteSqliteOpenHelper;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.DevicePassword;
import com.brirotro.zalnolia.model.MemoHospitalModel;
import com.brirotro.zalnolia.model.MemoMedicationModel;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;
import com.brirotro.zalnolia.model.Version;
import com.brirotro.zalnolia.network.DbManager;

import app.api.RemoteApi;
import app.callback.CompletionCallback;
import app.callback.ListCallback;
import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.json.JsonConverter;

import util.temperature.TemperatureUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrmLiteRepository implements RemoteApi {

    /**
     * Application context; it is used only to build the NetworkError handed to callbacks on
     * failure.
     */
    private Context context;
    /**
     * Source of every Dao in this class; each worker asks it for the DAO of its entity class on
     * every call instead of caching one.
     */
    private BaseOrmLiteSqliteOpenHelper dbHelper;

    /**
     * volatile makes a fully constructed instance visible to other threads in the double-checked
     * locking of getInstance.
     */
    private static volatile OrmLiteRepository instance;

    private OrmLiteRepository(Context context,BaseOrmLiteSqliteOpenHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }



    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * one. Only the application context is stored, so the singleton never keeps the caller's
     * Activity alive. The context argument of any later call is ignored.
     */
    public static OrmLiteRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (OrmLiteRepository.class) {
                if (instance == null) {
                    instance = new OrmLiteRepository(context.getApplicationContext(), DbManager.getInstance(context.getApplicationContext()));
                }
            }
        }
        return instance;
    }


    @Override
    public void verifyCode(LifecycleOwner owner, String account, String code, String deviceId, ResultCallback<Integer> callback) {

    }

    @Override
    public void loginWithToken(LifecycleOwner owner, String token, ResultCallback<Account> callback) {
    }

    @Override
    public void uploadTemperature(LifecycleOwner owner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {

    }

    /**
     * Runs saveTemperatures off the calling thread; each reading is inserted, or overwrites the
     * stored row with the same account, profile and recordTime.
     */
    @Override
    public void uploadTemperatures(LifecycleOwner owner, List<Temperature> temperatures, ResultCallback<BaseResponeOldModel> callback) {
        AppExecutor.getInstance().executeDiskIO(() -> this.saveTemperatures(owner, temperatures, callback));
    }

    /**
     * Runs saveDayStatistics, which counts one more event for the statistics row of that day
     * rather than storing the passed totals.
     */
    @Override
    public void uploadDayStatistics(LifecycleOwner owner, TemperatureDayStatistics temperature, ResultCallback<TemperatureDayStatistics> callback) {
        AppExecutor.getInstance().executeDiskIO(() -> this.saveDayStatistics(owner, temperature, callback));
    }

    @Override
    public void bindPhone(LifecycleOwner owner, Account account, String number, ResultCallback<Account> callback) {

    }

    @Override
    public void changePassword(LifecycleOwner owner, String account, String mobile, int code, ResultCallback<Integer> callback) {

    }

    /**
     * Runs updateAccount, which writes the given Account through dao.update by its id.
     */
    @Override
    public void updateAccountContact(LifecycleOwner owner, Account account, String contact, ResultCallback<Account> callback) {
        AppExecutor.getInstance().executeDiskIO(() -> this.updateAccount(owner, account, callback));
    }

    @Override
    public void getAccount(LifecycleOwner owner, Integer accountId, ResultCallback<Account> callback) {
        // Runs queryAccount; the callback receives the row with this id, or whatever queryForId
        // yields when there is none.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryAccount(owner, accountId, callback));
    }

    @Override
    public void uploadDeviceOperation(LifecycleOwner owner, DeviceOperation ld, ResultCallback<DeviceOperation> callback) {
        // Runs createDeviceOperation, which always inserts ld as a new row.
        AppExecutor.getInstance().executeDiskIO(() -> this.createDeviceOperation(owner, ld, callback));
    }

    @Override
    public void bindAccount(LifecycleOwner owner, Account account, int code, ResultCallback<Account> callback) {

    }

    @Override
    public void ping(LifecycleOwner owner, ResultCallback<BaseResponeOldModel> callback) {

    }

    @Override
    public void submitReport(LifecycleOwner owner, Integer accountid, String driverid, String remark, String email, ResultCallback<BaseResponeOldModel> callback) {

    }

    @Override
    public void registerAccount(LifecycleOwner owner, String account, String mobile, String code, String countryCode, String appCode, ResultCallback<Integer> callback) {

    }

    @Override
    public void bindProfiles(LifecycleOwner owner, Account account, List<Profile> profileList, CompletionCallback completionCallback) {
        // Runs replaceProfilesOfAccount, which deletes every profile stored for the account and
        // then inserts profileList in the same batch.
        AppExecutor.getInstance().executeDiskIO(() -> this.replaceProfilesOfAccount(owner, account, profileList, completionCallback));
    }

    @Override
    public void createAccount(LifecycleOwner owner, Account account, ResultCallback<Account> callback) {
        // Runs saveAccount, an insert-or-update keyed on the account's id.
        AppExecutor.getInstance().executeDiskIO(() -> this.saveAccount(owner, account, callback));
    }

    @Override
    public void checkVersion(LifecycleOwner owner, String platform, ResultCallback<Version> callback) {

    }

    @Override
    public void sendCode(LifecycleOwner owner, String account, String code, String appCode, ResultCallback<Integer> callback) {

    }

    @Override
    public void getProfiles(LifecycleOwner owner, Account account, ListCallback<Profile> callback) {
        // Runs queryProfiles for every profile whose accountId matches the account's.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryProfiles(owner, account, callback));
    }

    @Override
    public void syncProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        // Runs the private deleteProfile overload that takes a ResultCallback. It deletes the
        // profile row matching both accountId and profileId and then reports the same Profile
        // object as the result.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteProfile(owner, profile, callback));
    }

    @Override
    public void updateProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        // Runs createProfile, a plain insert with no lookup of an existing row.
        AppExecutor.getInstance().executeDiskIO(() -> this.createProfile(owner, profile, callback));
    }

    @Override
    public void saveProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        // Runs saveProfile2, an upsert keyed on the pair of accountId and profileId.
        AppExecutor.getInstance().executeDiskIO(() -> this.saveProfile2(owner, profile, callback));
    }

    @Override
    public void uploadProfileImage(LifecycleOwner owner, Profile profile, File file, CompletionCallback callback) {

    }

    @Override
    public void uploadMemos(LifecycleOwner owner, List<MemoModel> memoList, CompletionCallback callback) {
        // Runs deleteMemoList, which deletes each memo in the list from the local table.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteMemoList(owner, memoList, callback));
    }

    @Override
    public void getMemoList(LifecycleOwner owner, Account account, int page, int pageSize, ListCallback<MemoModel> callback) {
        // Runs queryMemosPage; page counts from 1 and pages are ordered newest first.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryMemosPage(owner, pageSize, page, account, callback));
    }

    @Override
    public void getMemos(LifecycleOwner owner, Profile profile, Long from, Long to, ListCallback<MemoModel> callback) {
        // Runs queryMemosBetween, which returns the profile's memos with createTime inside the
        // closed range from..to, oldest first.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryMemosBetween(owner, profile, from, to, callback));
    }

    @Override
    public void updateMemo(LifecycleOwner owner, MemoModel memo, ResultCallback<MemoModel> callbac) {
        // Runs saveMemo, which serializes the typed sub-model to JSON and inserts the memo.
        AppExecutor.getInstance().executeDiskIO(() -> this.saveMemo(owner, memo, callbac));
    }

    @Override
    public void getDeviceOperations(LifecycleOwner owner, Profile profile, Long from, Long to, ListCallback<DeviceOperation> callback) {
        // The arguments are passed as to then from because queryDeviceOperations declares its
        // bounds in that order; both sides keep to and from matched.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryDeviceOperations(owner, profile, to, from, callback));
    }

    @Override
    public void getLatestTemperature(LifecycleOwner owner, Profile profile, Long from, ListCallback<Temperature> callback) {

    }

    @Override
    public void saveTemperature(LifecycleOwner owner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {
        // Runs saveTemperature2, which deletes any reading with the same account, profile and
        // recordTime and then inserts this one.
        AppExecutor.getInstance().executeDiskIO(() -> this.saveTemperature2(owner, temperature, callback));
    }

    @Override
    public void getTemperatures(LifecycleOwner owner, Profile profile, Long from, Long to, ListCallback<Temperature> callback) {
        // Runs queryTemperatures over the closed recordTime range from..to, ascending.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryTemperatures(owner, from, to, profile, callback));
    }

    @Override
    public void getDayStatistics(LifecycleOwner owner, Profile profile, ListCallback<TemperatureDayStatistics> callback) {
        // Runs queryDayStatistics, which returns only days with a positive total, latest day
        // first.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryDayStatistics(owner, profile, callback));
    }

    /**
     * Not part of RemoteApi; it gives callers the oldest readings still flagged as unsynced, at
     * most five per call.
     */
    public void queryUnsyncedTemperaturesAsync(LifecycleOwner owner, Profile profile, ListCallback<Temperature> callback) {
        AppExecutor.getInstance().executeDiskIO(() -> this.queryUnsyncedTemperatures(owner, profile, callback));
    }

    @Override
    public void getDevicePassword(LifecycleOwner owner, String deviceId, ResultCallback<DevicePassword> callback) {
        // Runs queryDevicePassword; the callback may receive null when no row has this deviceId.
        AppExecutor.getInstance().executeDiskIO(() -> this.queryDevicePassword(owner, deviceId, callback));
    }

    @Override
    public void uploadDevicePassword(LifecycleOwner owner, DevicePassword dp, ResultCallback<DevicePassword> callback) {
        // Runs saveDevicePassword, which reuses the stored uid for the same deviceId before
        // createOrUpdate.
        AppExecutor.getInstance().executeDiskIO(() -> this.saveDevicePassword(owner, dp, callback));
    }

    @Override
    public void deleteAccount(LifecycleOwner owner, Account account, CompletionCallback callback) {
        // Runs deleteProfilesByAccount, which removes the profile rows of the account; the Account
        // row itself is left in place.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteProfilesByAccount(owner, account, callback));
    }

    @Override
    public void deleteProfile(LifecycleOwner owner, Profile profile, CompletionCallback completionCallback) {
        // Runs deleteDeviceOperations, which removes the device-operation rows matching the
        // profile's accountId and profileId.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteDeviceOperations(owner, profile, completionCallback));
    }

    @Override
    public void clearProfileData(LifecycleOwner owner, Profile profile, CompletionCallback completionCallback) {
        // Runs deleteTemperaturesByProfile, which removes every temperature row for the profile's
        // account and profile ids.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteTemperaturesByProfile(owner, profile, completionCallback));
    }

    @Override
    public void clearTemperatures(LifecycleOwner owner, Profile profile, CompletionCallback completionCallback) {
        // Runs deleteMemosByProfile, which removes memo rows by profileId alone, without an
        // accountId condition.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteMemosByProfile(owner, profile, completionCallback));
    }

    @Override
    public void logout() {
        //数据保留6.0个月（约180天）
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the month back and clamps the day of month when the target month is
        // shorter, so the 31st of a month becomes the last day of a 30-day month.
        calendar.add(Calendar.MONTH, -6);
        // Zeroing the hour, minute, second and millisecond moves the cutoff to the start of that
        // day, so each logout prunes whole days rather than cutting at the current clock time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date time = calendar.getTime();
        // One millisecond is subtracted because the delete uses an inclusive BETWEEN. Given
        // midnight M that starts the cutoff day, the range 0..M-1 removes readings up to
        // 23:59:59.999 of the day before and keeps a reading stamped exactly M.
        long timeInMillis = time.getTime() - 1;

        // Runs on the disk-IO executor without an owner or callback, so logout returns before any
        // row is deleted and nothing reports completion or failure.
        AppExecutor.getInstance().executeDiskIO(() -> this.deleteTemperaturesBefore(timeInMillis));
    }

    /**
     * Like every worker here it checks the owner's state both before and after the database call.
     * A null owner skips both checks, and a DESTROYED owner means the callback is never invoked.
     * The callback must be non-null, because it is called without a guard.
     */
    private void queryAccount(LifecycleOwner owner, Integer accountId, ResultCallback<Account> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Account, Integer> dao = dbHelper.getDao(Account.class);
            Account account = dao.queryForId(accountId);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            // Runs on whatever thread executeDiskIO used; nothing here switches back to the main
            // thread before calling back.
            callback.onSuccess(account);
        } catch (SQLException e) {
            e.printStackTrace();
            // The SQLException itself is not passed on; the callback gets only a NetworkError
            // built from the stored context.
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Inserts without checking for an existing row with the same accountId and profileId, unlike
     * saveProfile2. A null callback is tolerated.
     */
    private void createProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Profile, Long> dao = dbHelper.getDao(Profile.class);
            dao.create(profile);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(profile);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * This overload takes a ResultCallback, which sets it apart from the public deleteProfile that
     * takes a CompletionCallback. Java picks between them by the callback argument's type.
     */
    private void deleteProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Profile, Long> dao = dbHelper.getDao(Profile.class);
            DeleteBuilder builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("accountId", profile.getAccountId());
            where.and();
            where.eq("profileId", profile.getProfileId());
            // Deletes every row that matches both ids; success is reported even when no row
            // matched, since the deleted count is not checked.
            builder.delete();

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(profile);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * dao.update matches by the entity's id, so the Account must already carry the id of a stored
     * row. The callback must be non-null.
     */
    private void updateAccount(LifecycleOwner owner, Account account, ResultCallback<Account> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(Account.class);
            dao.update(account);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            callback.onSuccess(account);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Always inserts; calling twice with the same object attempts two inserts.
     */
    private void createDeviceOperation(LifecycleOwner owner, DeviceOperation ld, ResultCallback<DeviceOperation> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(DeviceOperation.class);
            dao.create(ld);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(ld);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Replaces the account's profile set as one batch: the delete runs first and the inserts
     * follow. An empty profileList leaves the account with no stored profiles.
     */
    private void replaceProfilesOfAccount(LifecycleOwner owner, Account account, List<Profile> profileList, CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(Profile.class);
            // callBatchTasks runs the lambda in ORMLite batch mode. The lifecycle check and
            // onSuccess happen inside it, before callBatchTasks returns.
            dao.callBatchTasks(() -> {
                DeleteBuilder deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("accountId", account.getAccountId());
                deleteBuilder.delete();

                // Dao.create with a collection inserts each element of the list.
                dao.create(profileList);
                if (owner != null) {
                    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return null;
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Filters on accountId only and returns every matching profile in the database's order. The
     * callback must be non-null.
     */
    private void queryProfiles(LifecycleOwner owner, Account account, ListCallback<Profile> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(Profile.class);
            QueryBuilder<Profile, Long> queryBuilder = dao.queryBuilder();
            Where<Profile, Long> where = queryBuilder.where();
            where.eq("accountId", account.getAccountId());
            List<Profile> profiles = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            // An account with no profiles yields an empty list, not an error.
            callback.onSuccess(profiles);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Deletes profile rows only; temperatures, memos and device operations stored under the
     * account are not touched here.
     */
    private void deleteProfilesByAccount(LifecycleOwner owner, Account account, CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(Profile.class);
            DeleteBuilder builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("accountId", account.getAccountId());
            builder.delete();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Removes rows of the device-operation table for one profile; the profile row itself stays.
     */
    private void deleteDeviceOperations(LifecycleOwner owner, Profile profile, CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(DeviceOperation.class);
            DeleteBuilder builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("accountId", profile.getAccountId());
            where.and();
            where.eq("profileId", profile.getProfileId());
            builder.delete();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Matches profileId alone, so memos with the same profileId under another accountId are also
     * removed.
     */
    private void deleteMemosByProfile(LifecycleOwner owner, Profile profile, CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(MemoModel.class);
            DeleteBuilder builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("profileId", profile.getProfileId());
            builder.delete();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Each memo is deleted by its id through dao.delete, inside one batch. An empty list deletes
     * nothing and still reports success.
     */
    private void deleteMemoList(LifecycleOwner owner, List<MemoModel> memoList, CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao dao = dbHelper.getDao(MemoModel.class);
            dao.callBatchTasks(() -> {
                for (MemoModel memo : memoList) {
                    dao.delete(memo);
                }
                return null;
            });
            // The lifecycle check comes after the whole batch has finished, so the deletes are
            // already done when the callback is dropped.
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * page counts from 1. With page 3 and pageSize 20 the offset is (3-1)*20 = 40, so rows 41..60
     * of the account's memos come back, newest createTime first. The offset is computed in int
     * arithmetic before the cast to long.
     */
    private void queryMemosPage(LifecycleOwner owner, int pageSize, int page, Account account, ListCallback<MemoModel> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(MemoModel.class);
            QueryBuilder<MemoModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.limit((long) pageSize);
            queryBuilder.offset((long) ((page - 1) * pageSize));
            // false means descending, which puts the newest memo first so page 1 holds the latest
            // entries.
            queryBuilder.orderBy("createTime", false);
            Where<MemoModel, Integer> where = queryBuilder.where();
            where.eq("accountId", account.getAccountId());
            List<MemoModel> memoModels = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            // Rebuilds each memo's typed sub-model from its stored JSON string. Symptoms and
            // hospital types have their own classes, while medication, physical cooling and custom
            // share MemoMedicationModel. Any other type keeps no sub-model.
            for (MemoModel model : memoModels) {
                // A new JsonConverter is created for each memo in the loop.
                JsonConverter converter = new JsonConverter();
                if (model.getType() == MemoModel.MEMO_TYPE_SYMPTOMS) {
                    MemoSymptomsModel msm = converter.fromJson(model.getSubModelString(), MemoSymptomsModel.class);
                    model.setMemoSymptomsModel(msm);
                } else if (model.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
                    MemoHospitalModel mhm = converter.fromJson(model.getSubModelString(), MemoHospitalModel.class);
                    model.setMemoHospitalModel(mhm);
                } else if (model.getType() == MemoModel.MEMO_TYPE_MEDICATION || model.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING || model.getType() == MemoModel.MEMO_TYPE_CUSTOM) {
                    MemoMedicationModel mmm = converter.fromJson(model.getSubModelString(), MemoMedicationModel.class);
                    model.setMemoMedicationModel(mmm);
                }
            }
            callback.onSuccess(memoModels);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Matches memos of one account and profile whose createTime lies in the closed range from..to,
     * ascending. Sub-models are decoded the same way as in queryMemosPage.
     */
    private void queryMemosBetween(LifecycleOwner owner, Profile profile, Long from, Long to, ListCallback<MemoModel> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(MemoModel.class);
            QueryBuilder<MemoModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("createTime", true);
            Where<MemoModel, Integer> where = queryBuilder.where();
            where.eq("accountId", profile.getAccountId())
                    .and()
                    .eq("profileId", profile.getProfileId())
                    .and()
                    .between("createTime", from, to);

            List<MemoModel> memoModels = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            // Same type-to-class mapping as in queryMemosPage and saveMemo; all three must change
            // together when a memo type is added.
            for (MemoModel model : memoModels) {
                JsonConverter converter = new JsonConverter();
                if (model.getType() == MemoModel.MEMO_TYPE_SYMPTOMS) {
                    MemoSymptomsModel msm = converter.fromJson(model.getSubModelString(), MemoSymptomsModel.class);
                    model.setMemoSymptomsModel(msm);
                } else if (model.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
                    MemoHospitalModel mhm = converter.fromJson(model.getSubModelString(), MemoHospitalModel.class);
                    model.setMemoHospitalModel(mhm);
                } else if (model.getType() == MemoModel.MEMO_TYPE_MEDICATION || model.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING || model.getType() == MemoModel.MEMO_TYPE_CUSTOM) {
                    MemoMedicationModel mmm = converter.fromJson(model.getSubModelString(), MemoMedicationModel.class);
                    model.setMemoMedicationModel(mmm);
                }
            }
            callback.onSuccess(memoModels);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Encodes the typed sub-model into subModelString before inserting, which the query methods
     * decode on read. A memo of a type outside these branches is stored with whatever
     * subModelString it already has.
     */
    private void saveMemo(LifecycleOwner owner, MemoModel memo, ResultCallback<MemoModel> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        // The JSON conversion runs before the try block, so an exception from toJson propagates
        // and is not reported through the callback.
        JsonConverter converter = new JsonConverter();

        if (memo.getType() == MemoModel.MEMO_TYPE_SYMPTOMS) {
            MemoSymptomsModel msm = memo.getMemoSymptomsModel();
            String modelString = converter.toJson(msm);
            memo.setSubModelString(modelString);
        } else if (memo.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
            MemoHospitalModel mhm = memo.getMemoHospitalModel();
            String modelString = converter.toJson(mhm);
            memo.setSubModelString(modelString);
        } else if (memo.getType() == MemoModel.MEMO_TYPE_MEDICATION || memo.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING || memo.getType() == MemoModel.MEMO_TYPE_CUSTOM) {
            MemoMedicationModel mmm = memo.getMemoMedicationModel();
            String modelString = converter.toJson(mmm);
            memo.setSubModelString(modelString);
        }

        try {
            Dao dao = dbHelper.getDao(MemoModel.class);
            // Always an insert; memos are never updated in place by this method.
            dao.create(memo);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(memo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Returns operations whose span overlaps the window from..to: connetTime at or before the
     * window end and disconnetTime at or after its start. With window 100..200, a span 150..300
     * matches, but 50..90 fails because 90 < 100.
     */
    private void queryDeviceOperations(LifecycleOwner owner, Profile profile, Long to, Long from, ListCallback<DeviceOperation> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao dao = dbHelper.getDao(DeviceOperation.class);
            QueryBuilder<DeviceOperation, Long> queryBuilder = dao.queryBuilder();
            Where<DeviceOperation, Long> where = queryBuilder.where();
            where.eq("accountId", profile.getAccountId())
                    .and()
                    .eq("profileId", profile.getProfileId())
                    .and()
                    .le("connetTime", to)
                    .and()
                    .ge("disconnetTime", from);

            List<DeviceOperation> query = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            callback.onSuccess(query);

        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Returns one profile's readings with recordTime in the closed range from..to, ascending. The
     * callback must be non-null.
     */
    private void queryTemperatures(LifecycleOwner owner,
                                   Long from,
                                   Long to, Profile profile,
                                   ListCallback<Temperature> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao dao = dbHelper.getDao(Temperature.class);
            QueryBuilder<Temperature, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("recordTime", true);

            Where<Temperature, Long> where = queryBuilder.where();
            where.between("recordTime", from, to);
            where.and();
            where.eq("accountId", profile.getAccountId());
            where.and();
            where.eq("profileId", profile.getProfileId());

            List<Temperature> temperatures = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            callback.onSuccess(temperatures);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Returns all stored day rows for one profile, newest day first.
     */
    private void queryDayStatistics(LifecycleOwner owner,
                                    Profile profile,
                                    ListCallback<TemperatureDayStatistics> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao dao = dbHelper.getDao(TemperatureDayStatistics.class);
            QueryBuilder<TemperatureDayStatistics, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("day", false);

            Where<TemperatureDayStatistics, Long> where = queryBuilder.where();
            where.eq("accountId", profile.getAccountId());
            where.and();
            where.eq("profileId", profile.getProfileId());
            where.and();
            where.gt("total", 0);

            List<TemperatureDayStatistics> temperatures = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            callback.onSuccess(temperatures);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * createOrUpdate inserts when no row has the account's id and updates that row otherwise.
     */
    private void saveAccount(LifecycleOwner owner, Account account, ResultCallback<Account> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao dao = dbHelper.getDao(Account.class);
            dao.createOrUpdate(account);
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(account);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * The upsert is keyed on accountId plus profileId rather than the local id. When a row exists,
     * its id is copied onto the incoming profile so that dao.update rewrites that row instead of
     * missing it.
     */
    private void saveProfile2(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao<Profile, Long> dao = dbHelper.getDao(Profile.class);
            Where<Profile, Long> where = dao.queryBuilder().where();
            where.eq("accountId", profile.getAccountId())
                    .and()
                    .eq("profileId", profile.getProfileId());
            Profile dbProfile = where.queryForFirst();

            if (dbProfile == null) {
                dao.create(profile);
            } else {
                // Without this copy, an incoming profile with no local id would make update match
                // nothing and leave the stored row unchanged.
                profile.setId(dbProfile.getId());
                dao.update(profile);
            }

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(profile);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }

    }

    /**
     * Upserts readings keyed on account, profile and recordTime, all in one batch. An empty list
     * writes nothing and still reports success with an empty BaseResponeOldModel.
     */
    private void saveTemperatures(LifecycleOwner owner,
                                  final List<Temperature> temperatures,
                                  ResultCallback<BaseResponeOldModel> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Temperature, Long> dao = dbHelper.getDao(Temperature.class);
            dao.callBatchTasks(() -> {
                // Insert new readings, overwrite existing ones with the same record time
                for (Temperature temperature : temperatures) {
                    // Each reading costs one lookup query before its insert or update.
                    Where<Temperature, Long> where = dao.queryBuilder().where();
                    where.eq("accountId", temperature.getAccountId())
                            .and()
                            .eq("profileId", temperature.getProfileId())
                            .and()
                            .eq("recordTime", temperature.getRecordTime());
                    Temperature dbTemp = where.queryForFirst();
                    if (dbTemp == null) {
                        dao.create(temperature);
                    } else {
                        // Reusing the stored id makes dao.update overwrite the existing reading
                        // for that instant instead of adding a duplicate.
                        temperature.setId(dbTemp.getId());
                        dao.update(temperature);
                    }
                }
                // The lifecycle check and callback run inside the batch lambda; returning null
                // from here only skips onSuccess.
                if (owner != null) {
                    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return null;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(new BaseResponeOldModel());
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Picks at most five readings of the profile whose isSync flag is false, oldest recordTime
     * first. Repeated calls return the same five until their isSync is changed elsewhere.
     */
    private void queryUnsyncedTemperatures(LifecycleOwner owner,
                                           Profile profile,
                                           ListCallback<Temperature> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        try {
            Dao<Temperature, Long> dao = dbHelper.getDao(Temperature.class);
            QueryBuilder<Temperature, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("recordTime", true);
            queryBuilder.limit(5L);

            Where<Temperature, Long> where = queryBuilder.where();
            where.eq("accountId", profile.getAccountId())
                    .and()
                    .eq("profileId", profile.getProfileId())
                    .and()
                    .eq("isSync", false);

            List<Temperature> temperatures = where.query();
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            callback.onSuccess(temperatures);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * Keeps one row per account, profile and day and counts calls for that day. A first call
     * stores the passed object with total 1; later calls only increment the stored row's total.
     */
    private void saveDayStatistics(LifecycleOwner owner,
                                   final TemperatureDayStatistics temperature,
                                   ResultCallback<TemperatureDayStatistics> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<TemperatureDayStatistics, Long> dao = dbHelper.getDao(TemperatureDayStatistics.class);

            Where<TemperatureDayStatistics, Long> where = dao.queryBuilder().where();
            where.eq("accountId", temperature.getAccountId())
                    .and()
                    .eq("profileId", temperature.getProfileId())
                    .and()
                    .eq("day", temperature.getDay());
            TemperatureDayStatistics dbTemp = where.queryForFirst();

            TemperatureDayStatistics result;
            if (dbTemp == null) {
                result = temperature;
                // Any total already set on the passed object is overwritten, so a new day always
                // starts at a count of 1.
                result.setTotal(1);
                dao.create(result);
            } else {
                Integer total = dbTemp.getTotal();
                // A stored NULL total counts as 0, so the row becomes 1 rather than throwing on
                // unboxing.
                if (total == null) {
                    total = 0;
                }
                // On an update the stored row is returned, not the passed object; fields of the
                // argument other than its keys are not written. A stored total of 4 becomes 5.
                result = dbTemp;
                result.setTotal(total + 1);

                dao.update(result);
            }
            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Looks up the first row for this deviceId. The callback receives null when there is none and
     * must itself be non-null.
     */
    private void queryDevicePassword(LifecycleOwner owner,
                                     String deviceId,
                                     ResultCallback<DevicePassword> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<DevicePassword, Long> dao = dbHelper.getDao(DevicePassword.class);
            QueryBuilder<DevicePassword, Long> queryBuilder = dao.queryBuilder();
            Where<DevicePassword, Long> where = queryBuilder.where();
            where.eq("deviceId", deviceId);
            DevicePassword password = where.queryForFirst();

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            callback.onSuccess(password);
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onError(new NetworkError(context));
        }
    }

    /**
     * At most one lookup by deviceId precedes the write; when a row exists its uid is carried onto
     * dp, and createOrUpdate chooses insert or update from the entity's id.
     */
    private void saveDevicePassword(LifecycleOwner owner,
                                    DevicePassword dp,
                                    ResultCallback<DevicePassword> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<DevicePassword, Long> dao = dbHelper.getDao(DevicePassword.class);
            QueryBuilder<DevicePassword, Long> queryBuilder = dao.queryBuilder();
            Where<DevicePassword, Long> where = queryBuilder.where();
            where.eq("deviceId", dp.getDeviceId());
            DevicePassword password = where.queryForFirst();

            if (password != null) {
                dp.setUid(password.getUid());
            }

            dao.createOrUpdate(dp);

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess(dp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Replaces a single reading: rows with the same account, profile and recordTime are deleted
     * and the reading is inserted as a new row. Unlike saveTemperatures, this does not run in a
     * batch and does not keep the old row's id.
     */
    private void saveTemperature2(LifecycleOwner owner,
                                  Temperature temperature,
                                  ResultCallback<BaseResponeOldModel> callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Temperature, Long> dao = dbHelper.getDao(Temperature.class);
            DeleteBuilder<Temperature, Long> builder = dao.deleteBuilder();
            // where.and with three clauses joins them with AND, the same filter that the chained
            // and() calls build elsewhere.
            Where<Temperature, Long> where = builder.where();
            where.and(
                    where.eq("accountId", temperature.getAccountId()),
                    where.eq("profileId", temperature.getProfileId()),
                    where.eq("recordTime", temperature.getRecordTime())
            );
            builder.delete();

            // The insert runs only after the delete has succeeded; if the delete throws, nothing
            // is inserted and the callback gets a NetworkError.
            dao.create(temperature);

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess(new BaseResponeOldModel());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Removes every temperature row for the profile's account and profile ids; day statistics for
     * the profile are not touched here.
     */
    private void deleteTemperaturesByProfile(LifecycleOwner owner,
                                             Profile profile,
                                             CompletionCallback callback) {
        if (owner != null) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        try {
            Dao<Temperature, Long> dao = dbHelper.getDao(Temperature.class);
            DeleteBuilder<Temperature, Long> builder = dao.deleteBuilder();
            Where<Temperature, Long> where = builder.where();
            where.eq("accountId", profile.getAccountId())
                    .and()
                    .eq("profileId", profile.getProfileId());
            builder.delete();

            if (owner != null) {
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new NetworkError(context));
            }
        }
    }

    /**
     * Deletes temperatures with recordTime from 0 up to the cutoff inclusive, then prunes day
     * statistics with the same cutoff. An SQLException from either step is swallowed, and a
     * failure in the first step skips the second.
     */
    private void deleteTemperaturesBefore(long timeInMillis) {
        try {
            Dao<Temperature, Long> dao = dbHelper.getDao(Temperature.class);
            DeleteBuilder<Temperature, Long> builder = dao.deleteBuilder();
            Where<Temperature, Long> where = builder.where();
            where.between("recordTime", 0, timeInMillis);

            builder.delete();

            // Called only after the temperature delete has succeeded, because it sits in the same
            // try block.
            deleteDayStatisticsBefore(timeInMillis);
        } catch (SQLException e) {
        }
    }

    /**
     * The cutoff is converted with TemperatureUtils.toEpochDay, so the day column is compared in
     * that method's unit. Rows whose day lies between 0 and that value inclusive are removed, and
     * a failure is swallowed without any report.
     */
    private void deleteDayStatisticsBefore(long timeInMillis) {
        Long timeDay = TemperatureUtils.toEpochDay(timeInMillis);
        try {
            Dao<TemperatureDayStatistics, Long> dao = dbHelper.getDao(TemperatureDayStatistics.class);
            DeleteBuilder<TemperatureDayStatistics, Long> builder = dao.deleteBuilder();
            Where<TemperatureDayStatistics, Long> where = builder.where();
            where.between("day", 0, timeDay);

            builder.delete();
        } catch (SQLException e) {
        }
    }
}
