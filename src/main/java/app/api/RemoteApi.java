package app.api;

import androidx.lifecycle.n_2;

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

/**
 * Shared contract for the local store, the remote client and DataRepository, which routes each
 * call to one side or both. Every method returns void, so results arrive only through the
 * callback, and every method except logout takes a lifecycle owner first.
 */
public interface RemoteApi {

    void verifyCode(n_2 lifecycleOwner, String phone, String code, String testType, ResultCallback<Integer> callback);

    void getMemos(n_2 lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<MemoModel> listCallback);

    void loginWithToken(n_2 lifecycleOwner, String socialToken, ResultCallback<Account> callback);

    void updateMemo(n_2 lifecycleOwner, MemoModel memoModel, ResultCallback<MemoModel> callback);

    /**
     * Batch form of uploadTemperature. DataRepository stamps a device token on each item before
     * sending and marks each item synced only after the remote call succeeds.
     */
    void uploadTemperatures(n_2 lifecycleOwner, List<Temperature> temperatures, ResultCallback<BaseResponeOldModel> callback);

    void bindPhone(n_2 lifecycleOwner, Account account, String testType, ResultCallback<Account> callback);

    void updateAccountContact(n_2 lifecycleOwner, Account account, String testType, ResultCallback<Account> callback);

    void getAccount(n_2 lifecycleOwner, Integer accountId, ResultCallback<Account> callback);

    void uploadDeviceOperation(n_2 lifecycleOwner, DeviceOperation deviceOperation, ResultCallback<DeviceOperation> callback);

    void ping(n_2 lifecycleOwner, ResultCallback<BaseResponeOldModel> callback);

    void submitReport(n_2 lifecycleOwner, Integer accountId, String model, String phone, String content, ResultCallback<BaseResponeOldModel> callback);

    /**
     * Reports completion with no payload. ProfileMergeCallback uses the local implementation to
     * store the merged profile list for an account.
     */
    void bindProfiles(n_2 lifecycleOwner, Account account, List<Profile> profiles, CompletionCallback callback);

    void uploadDevicePassword(n_2 lifecycleOwner, DevicePassword devicePassword, ResultCallback<DevicePassword> callback);

    void createAccount(n_2 lifecycleOwner, Account account, ResultCallback<Account> callback);

    void checkVersion(n_2 lifecycleOwner, String current, ResultCallback<Version> callback);

    void uploadTemperature(n_2 lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback);

    void getProfiles(n_2 lifecycleOwner, Account account, ListCallback<Profile> listCallback);

    /**
     * page and pageSize go to the implementation unchecked. Nothing here rejects zero or negative
     * values.
     */
    void getMemoList(n_2 lifecycleOwner, Account account, int page, int pageSize, ListCallback<MemoModel> listLiveData);

    void getDeviceOperations(n_2 lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<DeviceOperation> listCallback);

    void syncProfile(n_2 lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    void sendCode(n_2 lifecycleOwner, String countryPrefix, String smsCode, String tag, ResultCallback<Integer> callback);

    void bindAccount(n_2 lifecycleOwner, Account account, int type, ResultCallback<Account> callback);

    void registerAccount(n_2 lifecycleOwner, String account, String password, String countryPrefix, String smsCode, String authCode, ResultCallback<Integer> callback);

    void uploadMemos(n_2 lifecycleOwner, List<MemoModel> memos, CompletionCallback callback);

    /**
     * The only call with no lifecycle owner and no callback, so the caller gets no outcome.
     */
    void logout();

    void changePassword(n_2 lifecycleOwner, String oldPassword, String newPassword, int type, ResultCallback<Integer> callback);

    void uploadProfileImage(n_2 lifecycleOwner, Profile profile, File imageFile, CompletionCallback callback);

    void getDevicePassword(n_2 lifecycleOwner, String deviceSN, ResultCallback<DevicePassword> callback);

    void getTemperatures(n_2 lifecycleOwner, Profile profile, Long startTime, Long endTime, ListCallback<Temperature> listCallback);

    void updateProfile(n_2 lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    void saveTemperature(n_2 lifecycleOwner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback);

    void uploadDayStatistics(n_2 lifecycleOwner, TemperatureDayStatistics statistics, ResultCallback<TemperatureDayStatistics> callback);

    void saveProfile(n_2 lifecycleOwner, Profile profile, ResultCallback<Profile> callback);

    void deleteAccount(n_2 lifecycleOwner, Account account, CompletionCallback callback);

    void deleteProfile(n_2 lifecycleOwner, Profile profile, CompletionCallback callback);

    void clearProfileData(n_2 lifecycleOwner, Profile profile, CompletionCallback callback);

    /**
     * Returns a list even though a single reading is asked for. DataRepository serves it from the
     * remote side only.
     */
    void getLatestTemperature(n_2 lifecycleOwner, Profile profile, Long mills, ListCallback<Temperature> listCallback);

    /**
     * Per-day summaries that DataRepository.saveTemperature refreshes after each local save.
     */
    void getDayStatistics(n_2 lifecycleOwner, Profile profile, ListCallback<TemperatureDayStatistics> listCallback);

    void clearTemperatures(n_2 lifecycleOwner, Profile profile, CompletionCallback callback);

}
