/*
 * Declares the asynchronous contract for account, profile, memo, temperature and device data.
 * DataRepository implements it, and so do the local and remote stores it holds. Results always
 * arrive through a callback, never as a return value. DataRepository passes null callbacks, and
 * sometimes a null LifecycleOwner, to the local store.
 */
package app.api;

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

public interface RemoteApi {

    /**
     * In DataRepository this goes to the server only; the Integer result is passed through
     * unchanged.
     */
    void verifyCode(LifecycleOwner lifecycleOwner, String phone, String code, String testType, ResultCallback<Integer> callback);

    void getMemos(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<MemoModel> listCallback);

    /**
     * DataRepository's version also stores the returned account locally, keeping its nickname,
     * gender and head image.
     */
    void loginWithToken(LifecycleOwner lifecycleOwner, String socialToken, ResultCallback<Account> callback);

    void updateMemo(LifecycleOwner lifecycleOwner, MemoModel memoModel, ResultCallback<MemoModel> callback);

    /**
     * Through DataRepository, the readings are stored locally only after the server accepts them.
     */
    void uploadTemperatures(LifecycleOwner lifecycleOwner, List<Temperature> temperatures, ResultCallback<BaseResponeOldModel> callback);

    /**
     * The parameter named testType carries the phone number when DataRepository calls the remote
     * client.
     */
    void bindPhone(LifecycleOwner lifecycleOwner, Account account, String testType, ResultCallback<Account> callback);

    /**
     * The parameter named testType receives the verification code passed in by DataRepository.
     */
    void updateAccountContact(LifecycleOwner lifecycleOwner, Account account, String testType, ResultCallback<Account> callback);

    void getAccount(LifecycleOwner lifecycleOwner, Integer accountId, ResultCallback<Account> callback);

    void uploadDeviceOperation(LifecycleOwner lifecycleOwner, DeviceOperation deviceOperation, ResultCallback<DeviceOperation> callback);

    void ping(LifecycleOwner lifecycleOwner, ResultCallback<BaseResponeOldModel> callback);

    void submitReport(LifecycleOwner lifecycleOwner, Integer accountId, String model, String phone, String content, ResultCallback<BaseResponeOldModel> callback);

    /**
     * The local store gets the merged profile list here from ProfileMergeCallback, with a null
     * callback.
     */
    void bindProfiles(LifecycleOwner lifecycleOwner, Account account, List<Profile> profiles, CompletionCallback callback);

    void uploadDevicePassword(LifecycleOwner lifecycleOwner, DevicePassword devicePassword, ResultCallback<DevicePassword> callback);

    void createAccount(LifecycleOwner lifecycleOwner, Account account, ResultCallback<Account> callback);

    void checkVersion(LifecycleOwner lifecycleOwner, String current, ResultCallback<Version> callback);

    /**
     * Through DataRepository the reading gets the device token first and is saved locally whether
     * or not the upload succeeds.
     */
    void uploadTemperature(LifecycleOwner lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback);

    /**
     * Through DataRepository the source depends on connectivity, and remote results are merged
     * with local settings.
     */
    void getProfiles(LifecycleOwner lifecycleOwner, Account account, ListCallback<Profile> listCallback);

    void getMemoList(LifecycleOwner lifecycleOwner, Account account, int page, int pageSize, ListCallback<MemoModel> listLiveData);

    void getDeviceOperations(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<DeviceOperation> listCallback);

    /**
     * Through DataRepository, a successful remote sync is followed by removing the profile and its
     * data locally.
     */
    void syncProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    void sendCode(LifecycleOwner lifecycleOwner, String countryPrefix, String smsCode, String tag, ResultCallback<Integer> callback);

    /**
     * In DataRepository, type 1 carries the email and type 2 the phone into the stored account.
     */
    void bindAccount(LifecycleOwner lifecycleOwner, Account account, int type, ResultCallback<Account> callback);

    void registerAccount(LifecycleOwner lifecycleOwner, String account, String password, String countryPrefix, String smsCode, String authCode, ResultCallback<Integer> callback);

    void uploadMemos(LifecycleOwner lifecycleOwner, List<MemoModel> memos, CompletionCallback callback);

    /**
     * Takes no callback; DataRepository sends it to the local store only.
     */
    void logout();

    void changePassword(LifecycleOwner lifecycleOwner, String oldPassword, String newPassword, int type, ResultCallback<Integer> callback);

    void uploadProfileImage(LifecycleOwner lifecycleOwner, Profile profile, File imageFile, CompletionCallback callback);

    void getDevicePassword(LifecycleOwner lifecycleOwner, String deviceSN, ResultCallback<DevicePassword> callback);

    void getTemperatures(LifecycleOwner lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<Temperature> listCallback);

    void updateProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    /**
     * DataRepository's version also refreshes the day statistics after the local save succeeds.
     */
    void saveTemperature(LifecycleOwner lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback);

    void uploadDayStatistics(LifecycleOwner lifecycleOwner, TemperatureDayStatistics statistics, ResultCallback<TemperatureDayStatistics> callback);

    void saveProfile(LifecycleOwner lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    void deleteAccount(LifecycleOwner lifecycleOwner, Account account, CompletionCallback callback);

    void deleteProfile(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback);

    void clearProfileData(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback);

    /**
     * The mills value is passed through unchanged to the server by DataRepository.
     */
    void getLatestTemperature(LifecycleOwner lifecycleOwner, Profile profile, Long mills, ListCallback<Temperature> listCallback);

    void getDayStatistics(LifecycleOwner lifecycleOwner, Profile profile, ListCallback<TemperatureDayStatistics> listCallback);

    /**
     * Called on the local store after a successful syncProfile, with null owner and callback.
     */
    void clearTemperatures(LifecycleOwner lifecycleOwner, Profile profile, CompletionCallback callback);

}
