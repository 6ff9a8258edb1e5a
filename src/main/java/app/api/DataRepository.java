/*
 * Routes every RemoteApi call either to a remote client or to a local store, and chains the two
 * for calls whose server result must also be cached. A call usually goes to the server first; on
 * success the result is stamped with session values from AccountSession (token, login type, device
 * token), merged with what is already stored, and written locally. Only the application context is
 * held, and there is one shared instance. Some methods notify the caller before the local write
 * starts and others only after it; the comments on each method say which. Profile fetching is
 * handed to ProfileSyncCallback and ProfileMergeCallback, which reach the local store through
 * localApi.
 */
package app.api;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.DevicePassword;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;
import com.brirotro.zalnolia.model.Version;

import java.io.File;
import java.util.List;

import app.callback.CompletionCallback;
import app.callback.ListCallback;
import app.callback.ResultCallback;
import app.error.NetworkError;
import app.error.NetworkUtil;
import app.session.AccountSession;
import app.storage.OrmLiteRepository;
import zalnolia.api.ApiClient;
import util.temperature.TemperatureUtils;

public class DataRepository implements RemoteApi {

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile DataRepository instance = null;
    private final RemoteApi remoteApi;
    /**
     * Package-private so that ProfileSyncCallback and ProfileMergeCallback can read and write the
     * local store directly.
     */
    final RemoteApi localApi;
    private Context context;

    private DataRepository(Context context) {
        this.context = context;
        this.localApi = OrmLiteRepository.getInstance(context);
        this.remoteApi = ApiClient.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static DataRepository getInstance(Context context) {
        if (instance == null) { //if there is no instance available... create new one
            synchronized (DataRepository.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold on to
                    // the Activity or Service passed in.
                    instance = new DataRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Remote-only call with no local caching; the caller's callback receives the server result
     * directly.
     */
    @Override
    public void verifyCode(LifecycleOwner lifecycleOwner, String account, String code, String testType, ResultCallback<Integer> callback) {
        remoteApi.verifyCode(lifecycleOwner, account, code, testType, callback);
    }

    /**
     * Memos are read only from the local store, never from the server.
     */
    @Override
    public void getMemos(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<MemoModel> listCallback) {
        localApi.getMemos(lifecycleOwner, profile, startTime, endTime, listCallback);
    }

    @Override
    public void loginWithToken(LifecycleOwner lifecycleOwner, String socialToken, ResultCallback<Account> callback) {
        // On success the account is stamped with login type 3 and the session token. The stored
        // copy's nickname, gender and head image then replace the server values, and the merged
        // account is saved and reported. If the local read fails, the caller gets that error and
        // nothing is saved.
        remoteApi.loginWithToken(lifecycleOwner, socialToken,
                new ResultCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        if (account != null) {
                            account.setLoginType(3);
                            account.setToken(AccountSession.getToken());
                            localApi.getAccount(lifecycleOwner, account.getAccountId(), new ResultCallback<Account>() {
                                @Override
                                public void onError(NetworkError error) {
                                    callback.onError(error);
                                }

                                @Override
                                public void onSuccess(Account dbAccount) {
                                    if (dbAccount != null) {
                                        account.setNickName(dbAccount.getNickName());
                                        account.setGender(dbAccount.getGender());
                                        account.setHeadImageUrl(dbAccount.getHeadImageUrl());
                                    }
                                    // A null callback means the caller is answered without waiting
                                    // for this write to finish.
                                    localApi.createAccount(lifecycleOwner, account, null);
                                    callback.onSuccess(account);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        callback.onError(error);
                    }
                });
    }

    @Override
    public void updateMemo(LifecycleOwner lifecycleOwner, MemoModel memoModel, ResultCallback<MemoModel> callback) {
        localApi.updateMemo(lifecycleOwner, memoModel, callback);
    }

    @Override
    public void uploadTemperatures(LifecycleOwner lifecycleOwner, List<Temperature> temperatures, ResultCallback<BaseResponeOldModel> callback) {
        // Every item gets the current device token before the batch is sent.
        for (Temperature temperature : temperatures) {
            temperature.setDeviceToken(AccountSession.getDeviceToken(context));
        }
        remoteApi.uploadTemperatures(lifecycleOwner, temperatures, new ResultCallback<BaseResponeOldModel>() {

            @Override
            public void onSuccess(BaseResponeOldModel result) {
                // Items are marked synced only after the server accepts the batch; if the server
                // fails, nothing is written locally.
                for (Temperature temperature : temperatures) {
                    temperature.setSync(true);
                }
                // The caller's callback goes to the local write, so the caller hears only after
                // the synced batch is stored.
                localApi.uploadTemperatures(lifecycleOwner, temperatures, callback);
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void bindPhone(LifecycleOwner lifecycleOwner, Account account, String phone, ResultCallback<Account> callback) {
        // The stored account takes login type 2, the session token and the phone from the
        // request's account. The write is started before the caller is told. A null result is
        // still passed to onSuccess, but then nothing is stored.
        remoteApi.bindPhone(lifecycleOwner, account, phone, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                if (result != null) {
                    result.setToken(AccountSession.getToken());
                    result.setLoginType(2);
                    result.setPhone(account.getPhone());
                    localApi.createAccount(lifecycleOwner, result, null);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(NetworkError error) {
                callback.onError(error);
            }
        });


    }

    @Override
    public void updateAccountContact(LifecycleOwner lifecycleOwner, Account account, String code, ResultCallback<Account> callback) {
        remoteApi.updateAccountContact(lifecycleOwner, account, code, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account result) {
                // The caller hears once, when the local copy is updated.
                localApi.updateAccountContact(lifecycleOwner, account, code, callback);
            }

            @Override
            public void onError(NetworkError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void getAccount(LifecycleOwner lifecycleOwner, Integer accountId, ResultCallback<Account> callback) {
        localApi.getAccount(lifecycleOwner, accountId, callback);
    }


    @Override
    public void uploadDeviceOperation(LifecycleOwner lifecycleOwner, DeviceOperation deviceOperation, ResultCallback<DeviceOperation> callback) {
        localApi.uploadDeviceOperation(lifecycleOwner, deviceOperation, callback);
    }


    @Override
    public void ping(LifecycleOwner lifecycleOwner, ResultCallback<BaseResponeOldModel> callback) {
        remoteApi.ping(lifecycleOwner, callback);
    }

    @Override
    public void submitReport(LifecycleOwner lifecycleOwner, Integer accountId, String model, String phone, String content, ResultCallback<BaseResponeOldModel> callback) {
        remoteApi.submitReport(lifecycleOwner, accountId, model, phone, content, callback);
    }

    @Override
    public void bindProfiles(LifecycleOwner lifecycleOwner, Account account, List<Profile> profiles, CompletionCallback callback) {
    }

    /**
     * Not part of RemoteApi: the profile is written locally without waiting, and success is
     * reported at once with an empty BaseResponeOldModel. The callback must be non-null.
     */
    public void saveProfileLocally(LifecycleOwner lifecycleOwner, Profile profile, boolean userChangeDPC, ResultCallback<BaseResponeOldModel> callback) {
        localApi.saveProfile(lifecycleOwner, profile, null);
        callback.onSuccess(new BaseResponeOldModel());
    }


    @Override
    public void createAccount(LifecycleOwner lifecycleOwner, Account account, ResultCallback<Account> callback) {
        localApi.createAccount(lifecycleOwner, account, callback);
    }


    @Override
    public void checkVersion(LifecycleOwner lifecycleOwner, String current, ResultCallback<Version> callback) {
        remoteApi.checkVersion(lifecycleOwner, current, callback);
    }

    @Override
    public void uploadTemperature(LifecycleOwner lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {
        // The device token is read once and set before the upload, so the same value goes to the
        // server and to the local copy.
        final String deviceToken = AccountSession.getDeviceToken(context);
        temperature.setDeviceToken(deviceToken);
        remoteApi.uploadTemperature(lifecycleOwner, temperature, new ResultCallback<BaseResponeOldModel>() {
            @Override
            public void onSuccess(BaseResponeOldModel result) {
                // The local copy is saved whatever the upload outcome; only the sync flag differs.
                // This lets unsent readings be told apart from sent ones later.
                temperature.setSync(true);
                // The call goes through this class's saveTemperature and not localApi directly, so
                // the day statistics are refreshed too.
                saveTemperature(lifecycleOwner, temperature, null);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(NetworkError error) {
                saveTemperature(lifecycleOwner, temperature, null);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void getProfiles(LifecycleOwner lifecycleOwner, Account account, ListCallback<Profile> listCallback) {
        // The connectivity check picks the source. When online, a remote failure still falls back
        // to the local profiles inside ProfileSyncCallback.
        if (NetworkUtil.isNetworkConnected(context)) {
            remoteApi.getProfiles(lifecycleOwner, account, new ProfileSyncCallback(this, lifecycleOwner, account, listCallback));
        } else {
            localApi.getProfiles(lifecycleOwner, account, listCallback);
        }


    }


    @Override
    public void getMemoList(LifecycleOwner lifecycleOwner, Account account, int page, int pageSize, ListCallback<MemoModel> listLiveData) {
        localApi.getMemoList(lifecycleOwner, account, page, pageSize, listLiveData);
    }

    @Override
    public void getDeviceOperations(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<DeviceOperation> listCallback) {
        localApi.getDeviceOperations(lifecycleOwner, profile, startTime, endTime, listCallback);
    }

    @Override
    public void syncProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback) {
        // The local removal happens only after the server accepts the sync, so a failed sync
        // leaves local data intact.
        remoteApi.syncProfile(lifecycleOwner, profile, new ResultCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                if (callback != null) {
                    // The caller is told before the local steps start, and none of them is
                    // awaited.
                    callback.onSuccess(result);
                }
                // The local steps run in this order with null owner and callbacks: sync, delete
                // the profile, clear its data, clear its temperatures.
                localApi.syncProfile(null, profile, null);
                localApi.deleteProfile(null, profile, null);
                localApi.clearProfileData(null, profile, null);
                localApi.clearTemperatures(null, profile, null);
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void sendCode(LifecycleOwner lifecycleOwner, String countryPrefix, String smsCode, String tag, ResultCallback<Integer> callback) {
        remoteApi.sendCode(lifecycleOwner, countryPrefix, smsCode, tag, callback);
    }

    @Override
    public void bindAccount(LifecycleOwner lifecycleOwner, Account account, int type, ResultCallback<Account> callback) {
        // The stored account takes login type equal to type. Type 1 copies the request's email,
        // type 2 its phone, and any other type neither. Example: with type 2, result.phone becomes
        // account.getPhone(). The stored nickname, gender and head image then override the server
        // values, as in loginWithToken.
        remoteApi.bindAccount(lifecycleOwner, account, type, new ResultCallback<Account>() {
            @Override
            public void onError(NetworkError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Account result) {
                if (result != null) {
                    result.setToken(AccountSession.getToken());
                    result.setLoginType(type);
                    if (type == 1) {
                        result.setEmail(account.getEmail());
                    } else if (type == 2) {
                        result.setPhone(account.getPhone());
                    }
                    localApi.getAccount(lifecycleOwner, result.getAccountId(), new ResultCallback<Account>() {
                        @Override
                        public void onError(NetworkError error) {
                            callback.onError(error);
                        }

                        @Override
                        public void onSuccess(Account dbAccount) {
                            if (dbAccount != null) {
                                result.setNickName(dbAccount.getNickName());
                                result.setGender(dbAccount.getGender());
                                result.setHeadImageUrl(dbAccount.getHeadImageUrl());
                            }
                            localApi.createAccount(lifecycleOwner, result, null);
                            callback.onSuccess(result);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void registerAccount(LifecycleOwner lifecycleOwner, String account, String password, String countryPrefix, String smsCode, String authCode, ResultCallback<Integer> callback) {
        remoteApi.registerAccount(lifecycleOwner, account, password, countryPrefix, smsCode, authCode, callback);
    }

    @Override
    public void uploadMemos(LifecycleOwner lifecycleOwner, List<MemoModel> memos, CompletionCallback callback) {
        localApi.uploadMemos(lifecycleOwner, memos, callback);
    }

    @Override
    public void uploadProfileImage(LifecycleOwner lifecycleOwner, Profile profile, File imageFile, CompletionCallback callback) {
        // The caller hears before the local save starts. The save stores the profile object that
        // was passed in.
        remoteApi.uploadProfileImage(lifecycleOwner, profile, imageFile, new CompletionCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                localApi.saveProfile(lifecycleOwner, profile, null);
            }

            @Override
            public void onError(NetworkError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void logout() {
        localApi.logout();
    }

    @Override
    public void getDevicePassword(LifecycleOwner lifecycleOwner, String deviceSN, ResultCallback<DevicePassword> callback) {
        localApi.getDevicePassword(lifecycleOwner, deviceSN, callback);
    }

    @Override
    public void getTemperatures(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<Temperature> listCallback) {
        localApi.getTemperatures(lifecycleOwner, profile, startTime, endTime, listCallback);
    }

    @Override
    public void uploadDevicePassword(LifecycleOwner lifecycleOwner, DevicePassword devicePassword, ResultCallback<DevicePassword> callback) {
        localApi.uploadDevicePassword(lifecycleOwner, devicePassword, callback);
    }

    @Override
    public void saveTemperature(LifecycleOwner lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {
        // Only after a successful local save is a TemperatureDayStatistics built for the reading's
        // account, profile and epoch day and passed to uploadDayStatistics. The caller is notified
        // without waiting for that statistics write; a failed save produces no statistics.
        localApi.saveTemperature(lifecycleOwner, temperature, new ResultCallback<BaseResponeOldModel>() {
            @Override
            public void onSuccess(BaseResponeOldModel result) {
                // The day key is the record time converted by TemperatureUtils.toEpochDay, so
                // readings from the same day share one statistics entry.
                Long epochDay = TemperatureUtils.toEpochDay(temperature.getRecordTime());
                TemperatureDayStatistics statistics = new TemperatureDayStatistics(temperature.getAccountId(), temperature.getProfileId(), epochDay);
                localApi.uploadDayStatistics(lifecycleOwner, statistics, null);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }

            }
        });
    }

    @Override
    public void uploadDayStatistics(LifecycleOwner lifecycleOwner, TemperatureDayStatistics statistics, ResultCallback<TemperatureDayStatistics> callback) {
        localApi.uploadDayStatistics(lifecycleOwner, statistics, callback);
    }


    @Override
    public void changePassword(LifecycleOwner lifecycleOwner, String oldPassword, String newPassword, int type, ResultCallback<Integer> callback) {
        remoteApi.changePassword(lifecycleOwner, oldPassword, newPassword, type, callback);
    }

    @Override
    public void updateProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback) {
        // The server result takes the request profile's account id before it is reported and
        // stored. A null result reaches neither the caller nor the local store.
        remoteApi.updateProfile(lifecycleOwner, profile, new ResultCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                if (result != null) {
                    result.setAccountId(profile.getAccountId());
                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                    localApi.updateProfile(lifecycleOwner, result,null);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void saveProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback) {
        // After the server succeeds, the caller is told first, and the request profile (not the
        // server result) is then stored locally.
        remoteApi.saveProfile(lifecycleOwner, profile, new ResultCallback<Profile>() {
            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(Profile result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                localApi.saveProfile(lifecycleOwner, profile, null);
            }
        });
    }

    @Override
    public void deleteAccount(LifecycleOwner lifecycleOwner, Account account, CompletionCallback callback) {
        localApi.deleteAccount(lifecycleOwner, account, callback);
    }

    @Override
    public void deleteProfile(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback) {
        localApi.deleteProfile(lifecycleOwner, profile, callback);
    }

    @Override
    public void clearProfileData(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback) {
        localApi.clearProfileData(lifecycleOwner, profile, callback);
    }

    @Override
    public void getLatestTemperature(LifecycleOwner lifecycleOwner, Profile profile, Long mills, ListCallback<Temperature> listCallback) {
        remoteApi.getLatestTemperature(lifecycleOwner, profile, mills, listCallback);
    }

    /**
     * Day statistics are read only from the local store; they are written by saveTemperature and
     * uploadDayStatistics.
     */
    @Override
    public void getDayStatistics(LifecycleOwner lifecycleOwner, Profile profile, ListCallback<TemperatureDayStatistics> listCallback) {
        localApi.getDayStatistics(lifecycleOwner, profile, listCallback);
    }

    @Override
    public void clearTemperatures(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback) {

    }


}
