/*
 * Keeps the signed-in account and the selected profile as lazily created LiveData in a
 * process-wide singleton bound to the application context, with the auth token and device token in
 * static volatile fields. On first access, getAccountLiveData restores the account from the stored
 * "accountId" through DataRepository and then calls onSignIn or signOut. Profile LiveData is fed
 * when ProfileManager.fetchProfiles calls selectProfile. signOut clears the stored ids, both
 * LiveData values, the token and ProfileManager's cache, then posts a LogoutEvent.
 */
package app.session;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.api.DataRepository;
import app.error.NetworkError;
import util.temperature.TemperatureUtils;
import org.greenrobot.eventbus.EventBus;
import event.LogoutEvent;
import app.callback.ResultCallback;

import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Profile;

/**
 * 登录账号信息存储与获取
 */
public class AccountSession {
    private static final String TAG = "b";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile AccountSession instance;

    //token
    private static volatile String token;
    /**
     * Read lazily from the "deviceToken" preference; nothing in this class writes that preference,
     * and signOut leaves this field set.
     */
    private static volatile String deviceToken;

    /**
     * Always the application context, because getInstance passes getApplicationContext, so the
     * singleton holds no Activity.
     */
    private Context context;

    //账号信息
    private MutableLiveData<Account> accountLiveData;

    /**
     * Created on first getProfileLiveData call; its value changes only through selectProfile,
     * removeProfile and signOut.
     */
    private MutableLiveData<Profile> profileLiveData;

    //格式化温度
    public static String formatTemperature(Context context, Float temperature) {
        // On the first call this also starts a profile fetch, so the value is usually still null
        // and Celsius is used.
        Profile profile = getInstance(context).getProfileLiveData().getValue();
        return formatTemperatureForProfile(profile, temperature);
    }

    /**
     * The input is taken as Celsius; null input gives null, no profile gives Celsius, and only
     * TEMPERATURE_SHOW_FAHRENHEIT converts through celsiusToFahrenheit before formatting.
     */
    public static String formatTemperatureForProfile(Profile profile, Float temperature) {
        if (temperature == null) {
            return null;
        }
        if (profile == null) {
            return TemperatureUtils.CELSIUS_FORMAT.format(temperature);
        }

        if (profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_FAHRENHEIT) {
            return TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(temperature));
        } else {
            return TemperatureUtils.CELSIUS_FORMAT.format(temperature);
        }
    }

    /**
     * isEmpty covers both null and "", so while unset each call re-reads the preference and may
     * still return null.
     */
    public static String getDeviceToken(Context context) {
        //get device token
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceToken", null);
        }

        return deviceToken;
    }

    //单例管理
    public static AccountSession getInstance(Context context){
        if(instance == null){
            synchronized (AccountSession.class) {
                if(instance == null) {
                    instance = new AccountSession(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AccountSession(Context context) {
        this.context = context;
    }

    /**
     * Memory only: null after process start until saveToken runs, which happens when a restored
     * account reaches onSignIn.
     */
    public static String getToken() {
        return token;
    }

    //保存登录token
    public static void saveToken(Context context, String token) {
        // An empty token is ignored, so this can never clear a token; only signOut does that.
        if(TextUtils.isEmpty(token)) {
            return;
        }
        AccountSession.token = token;
        // Called from onSignIn, this reads the account held before the new one is posted; if
        // LiveData was just created, the value is null and only the static field changes.
        Account account = getInstance(context).getAccountLiveData().getValue();
        if(account != null) {
            account.setToken(AccountSession.token);
            // Persists the account carrying the new token through the repository.
            DataRepository.getInstance(context).createAccount(null, account, null);
        }
    }

    public MutableLiveData<Account> getAccountLiveData() {
        // Created once; a stored id of -1 (the default) means no earlier sign-in, so the LiveData
        // stays empty until onSignIn.
        if (accountLiveData == null) {
            accountLiveData = new MutableLiveData<>();
            //获取登录ID
            int accountId = PreferenceManager.getDefaultSharedPreferences(context).getInt("accountId", -1);
            if (accountId >= 0) {
                //获取account信息
                DataRepository.getInstance(context).getAccount(null,
                        accountId, new ResultCallback<Account>() {
                            @Override
                            public void onSuccess(Account account) {
                                if(account != null) {
                                    // Re-persists the id and token and posts the loaded account.
                                    onSignIn(account);
                                }else {
                                    // The stored id no longer maps to an account, so all session
                                    // state is cleared.
                                    signOut();
                                }
                            }
                            // On error the LiveData stays empty and nothing here retries.
                            @Override
                            public void onError(NetworkError errorMessage) {
                            }
                        });
            }
        }
        return accountLiveData;
    }

    public MutableLiveData<Profile> getProfileLiveData() {
        if(profileLiveData == null) {
            profileLiveData = new MutableLiveData<>();
            // fetchProfiles returns early if no account value is held yet.
            ProfileManager.getInstance(context).fetchProfiles();
        }
        return profileLiveData;
    }

    public void onSignIn(Account account) {
        // Persisting the id lets the next process start restore this account through
        // getAccountLiveData.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("accountId", account.getAccountId())
                .apply();

        saveToken(context, account.getToken());

        // Creating the LiveData here keeps postAccount's getAccountLiveData call from starting a
        // second repository load with the id just stored.
        if(accountLiveData == null) {
            accountLiveData = new MutableLiveData<>();
        }
        // postValue delivers on the main thread later, so getValue right after can still return
        // the old account.
        postAccount(account);
        Log.d(TAG, "onSignIn:" + account.toString());
    }

    //退出登录
    public void signOut() {

        // Both ids go, so the next start restores neither account nor profile.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("accountId")
                .remove("profileId")
                .apply();

        if(profileLiveData != null) {
            // Posting null instead of dropping the LiveData keeps existing observers attached.
            profileLiveData.postValue(null);
        }
        if (accountLiveData != null) {
            accountLiveData.postValue(null);
        }

        token = null;

        ProfileManager.getInstance(context).clearProfiles();

        EventBus.getDefault().post(new LogoutEvent());

        Log.d(TAG, "onSignOut");
    }

    //取消选择病人
    public void removeProfile() {
        // Only posted when the LiveData exists; the stored id is removed either way.
        if(profileLiveData != null) {
            profileLiveData.postValue(null);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("profileId")
                .apply();
        Log.d(TAG, "removeProfile");
    }

    //选择病人
    public void selectProfile(Profile profile) {
        // profile must not be null, since its id is read below; the first call may also create the
        // LiveData and start a fetch.
        getProfileLiveData().postValue(profile);

        // ProfileManager.fetchProfiles reads this id to reselect the same profile after each
        // reload.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("profileId", profile.getProfileId())
                .apply();

        Log.d(TAG, "selecteProfile:" + profile.toString());
    }

    public void postAccount(Account account) {
        // If the LiveData does not exist yet, this call creates it and starts a restore from the
        // stored accountId.
        getAccountLiveData().postValue(account);
    }
}
