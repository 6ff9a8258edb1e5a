/*
 * Implements the app's RemoteApi by turning each call into an HTTP request built with ApiRequest
 * and handing the parsed result, or a NetworkError, to the caller's callback. One instance is
 * shared across the process; getInstance creates it lazily and it keeps the application context,
 * which the methods use for connectivity checks, localized error text and building requests. Most
 * methods run the same steps in order: fail fast with error 103 when there is no network, build a
 * params map or JSON body, and enqueue a parser that matches the response envelope. In the
 * parser's onError, known server codes get a localized message before the error is forwarded. Maps
 * taken from ApiRequest.newParams are passed back to ApiRequest.release in onFinish once the
 * request is done.
 */
package zalnolia.api;

import android.content.Context;
import android.os.Build;

import androidx.lifecycle.LifecycleOwner;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeModel;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.DevicePassword;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;
import com.brirotro.zalnolia.model.Version;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.ApiRequest;
import app.api.ListResponseParser;
import app.api.ModelResponseParser;
import app.api.OldModelResponseParser;
import app.api.RemoteApi;
import app.callback.CompletionCallback;
import app.callback.ListCallback;
import app.callback.ResultCallback;
import app.error.NetworkError;
import app.error.NetworkUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import util.TimeUtil;

/**
 * Android端api调用的实现类
 */
public class ApiClient implements RemoteApi {

    /**
     * The one shared client. It is volatile so that the unlocked read in getInstance sees a fully
     * built object once another thread has published it.
     */
    private static volatile ApiClient instance;

    /**
     * Set only in the constructor, always to the application context, so the long-lived singleton
     * does not hold on to an Activity. It is used for every connectivity check, string lookup and
     * ApiRequest builder below.
     */
    private Context context;

    /**
     * Private so the only way to get a client is getInstance, which passes the application context
     * rather than the caller's.
     */
    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the client using double-checked locking. The first null test keeps later
     * calls free of the lock. The second test, inside the lock, stops two threads that both saw
     * null from each building a client. Only the context from the first call is used; later calls
     * ignore their argument. The first call must pass a non-null context, because
     * getApplicationContext is called on it.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Posts contact under phone, type under id and regionCode as JSON to the verification-code
     * endpoint. It reports the Integer carried in the BaseResponeModel envelope. callback must not
     * be null, because it is called without a check.
     */
    @Override
    public void changePassword(LifecycleOwner owner, String regionCode, String contact, int type, ResultCallback<Integer> callback) {
        // When there is no network the caller gets error 103 with the localized no-network text at
        // once, on the calling thread. No params map is taken and nothing is enqueued, so onFinish
        // never runs for this call.
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        // This map comes from ApiRequest.newParams and is handed back to ApiRequest.release in
        // onFinish. It is serialized into the body before enqueue, so nothing reads it after
        // release.
        Map<String, Object> params = ApiRequest.newParams();
        params.put("phone", contact);
        params.put("id", type);
        params.put("regionCode", regionCode);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/verification_code/send")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Integer>(context,
                new TypeToken<BaseResponeModel<Integer>>(){}){
            // Codes 10001 to 10004 and 10101 to 10104 have their message replaced by the matching
            // localized string, for example 10003 becomes R.string.error_10003. Any other code,
            // such as 10005, keeps the message it already had. The error is forwarded in every
            // case.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 10001) {
                    error.setMessage(context.getString(R.string.error_10001));
                } else if (error.getCode() == 10002) {
                    error.setMessage(context.getString(R.string.error_10002));
                } else if (error.getCode() == 10003) {
                    error.setMessage(context.getString(R.string.error_10003));
                } else if (error.getCode() == 10004) {
                    error.setMessage(context.getString(R.string.error_10004));
                } else if (error.getCode() == 10101) {
                    error.setMessage(context.getString(R.string.error_10101));
                } else if (error.getCode() == 10102) {
                    error.setMessage(context.getString(R.string.error_10102));
                } else if (error.getCode() == 10103) {
                    error.setMessage(context.getString(R.string.error_10103));
                } else if (error.getCode() == 10104) {
                    error.setMessage(context.getString(R.string.error_10104));
                }
                callback.onError(error);
            }

            @Override
            public void onSuccess(Integer result) {
                callback.onSuccess(result);
            }

            // Calls the parser's own onFinish first and then returns the params map. The same
            // pattern is used by every method here that takes its map from ApiRequest.newParams.
            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }
        });
    }

    /**
     * Posts an empty body to the signout path and reports the old-style envelope. callback may be
     * null. In that case the connectivity check is skipped, the request is still sent, and the
     * outcome is dropped.
     */
    @Override
    public void ping(LifecycleOwner owner, ResultCallback<BaseResponeOldModel> callback) {
        if (callback != null) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
                return;
            }
        }

        // The body is the empty string, not a serialized map, so no params map is taken and there
        // is no onFinish override to release one.
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/signout")
                .body("")
                .build()
                .enqueue(new OldModelResponseParser<BaseResponeOldModel>(context, new TypeToken<BaseResponeOldModel>() {
        }) {
            // Both handlers check callback for null because this method accepts a null callback.
            @Override
            public void onSuccess(BaseResponeOldModel result) {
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

    /**
     * Fetches the Version record, with the version string as the last path segment: for "2.3.1"
     * the url is "api/v2/app/version/2.3.1". The string is appended as given, with no encoding.
     */
    @Override
    public void checkVersion(LifecycleOwner owner, String version, final ResultCallback<Version> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }

        String url = "api/v2/app/version/" + version;
        // Built with ApiRequest.get and no body, so there is no params map to release.
        ApiRequest.get(context)
                .lifecycle(owner)
                .url(url)
                .build()
                .enqueue(new ModelResponseParser<Version>(context,
                new TypeToken<BaseResponeModel<Version>>(){}){
            @Override
            public void onSuccess(Version result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(NetworkError error) {
                callback.onError(error);
            }

        });
    }

    /**
     * Sends the login token under the key code, together with the device headers, and reports the
     * Account from the envelope. callback must not be null.
     */
    @Override
    public void loginWithToken(LifecycleOwner owner, String wechatToken, ResultCallback<Account> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("code", wechatToken);
        // The deviceToken, platform, osVersion, appVersion and appName headers are the same set
        // that bindAccount and bindPhone send. Keep the three in step when one changes.
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/signin/wechat")
                .header("deviceToken", ApiRequest.getDeviceToken(context))
                .header("platform", "android")
                .header("osVersion", Build.VERSION.RELEASE)
                .header("appVersion", ApiRequest.getAppVersion(context))
                .header("appName", "ZalnoLia")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Account>(context,
                new TypeToken<BaseResponeModel<Account>>(){}){

            // Only 30201 and 30202 get localized messages. All other codes, including transport
            // errors, pass through with their own text.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 30201) {
                    error.setMessage(context.getString(R.string.error_30201));
                } else if (error.getCode() == 30202) {
                    error.setMessage(context.getString(R.string.error_30202));
                }
                callback.onError(error);
            }

            @Override
            public void onSuccess(Account result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Signs in with a password, and loginType selects both the credential and the endpoint. With
     * 1, email and password go to api/v2/signin. With 2, phone, password and regionCode go to the
     * phone_password path; regionCode is read from getPhoneCode.
     */
    @Override
    public void bindAccount(LifecycleOwner owner, Account account, int loginType, ResultCallback<Account> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        String url = null;
        if (loginType == 1) {
            params.put("email", account.getEmail());
            params.put("password", account.getPassword());
            url = "api/v2/signin";
        } else if (loginType == 2) {
            params.put("phone", account.getPhone());
            params.put("password", account.getPassword());
            params.put("regionCode", account.getPhoneCode());

            url = "api/v2/signin/phone_password";
        }
        // Sends the same device headers as loginWithToken. Here url is set before lifecycle, which
        // does not change the request because both are builder calls made before build.
        ApiRequest.from(context)
                .url(url)
                .lifecycle(owner)
                .header("deviceToken", ApiRequest.getDeviceToken(context))
                .header("platform", "android")
                .header("osVersion", Build.VERSION.RELEASE)
                .header("appVersion", ApiRequest.getAppVersion(context))
                .header("appName", "ZalnoLia")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Account>(context,
                new TypeToken<BaseResponeModel<Account>>(){}){

            // Codes 30101 to 30104 are mapped to localized strings; every other code keeps the
            // message it arrived with.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 30101) {
                    error.setMessage(context.getString(R.string.error_30101));
                } else if (error.getCode() == 30102) {
                    error.setMessage(context.getString(R.string.error_30102));
                } else if (error.getCode() == 30103) {
                    error.setMessage(context.getString(R.string.error_30103));
                } else if (error.getCode() == 30104) {
                    error.setMessage(context.getString(R.string.error_30104));
                }
                callback.onError(error);
            }

            @Override
            public void onSuccess(Account result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts phone, vcode and regionCode to the offline check-phone-vcode endpoint and reports the
     * Integer result. callback must not be null.
     */
    @Override
    public void sendCode(LifecycleOwner owner, String regionCode, String contact, String code, ResultCallback<Integer> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("phone", contact);
        params.put("vcode", code);
        params.put("regionCode", regionCode);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/change_password/offline/phone/check_phone_vcode")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Integer>(context, new TypeToken<BaseResponeModel<Integer>>(){}){
            @Override
            public void onSuccess(Integer result) {
                callback.onSuccess(result);
            }

            // Maps 50201 to 50208, the same table registerAccount uses, because both calls go to
            // the offline change-password endpoints. Edit both if a code is added.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 50201) {
                    error.setMessage(context.getString(R.string.error_50201));
                } else if (error.getCode() == 50202) {
                    error.setMessage(context.getString(R.string.error_50202));
                } else if (error.getCode() == 50203) {
                    error.setMessage(context.getString(R.string.error_50203));
                } else if (error.getCode() == 50204) {
                    error.setMessage(context.getString(R.string.error_50204));
                } else if (error.getCode() == 50205) {
                    error.setMessage(context.getString(R.string.error_50205));
                } else if (error.getCode() == 50206) {
                    error.setMessage(context.getString(R.string.error_50206));
                } else if (error.getCode() == 50207) {
                    error.setMessage(context.getString(R.string.error_50207));
                } else if (error.getCode() == 50208) {
                    error.setMessage(context.getString(R.string.error_50208));
                }
                callback.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts the phone, verification code, new password, confirmation and regionCode to the offline
     * change-password endpoint. Both passwords are sent as given; nothing here compares them, so
     * any mismatch is left to the server's response.
     */
    @Override
    public void registerAccount(LifecycleOwner owner, String regionCode, String contact, String code,
                                String newPwd, String confirmedPwd, ResultCallback<Integer> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("phone", contact);
        params.put("vcode", code);
        params.put("newPassword", newPwd);
        params.put("confirmedPassword", confirmedPwd);
        params.put("regionCode", regionCode);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/change_password/offline/phone")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Integer>(context,
                new TypeToken<BaseResponeModel<Integer>>(){}){
            // Uses the same 50201 to 50208 table as sendCode. A code outside it reaches the caller
            // unchanged.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 50201) {
                    error.setMessage(context.getString(R.string.error_50201));
                } else if (error.getCode() == 50202) {
                    error.setMessage(context.getString(R.string.error_50202));
                } else if (error.getCode() == 50203) {
                    error.setMessage(context.getString(R.string.error_50203));
                } else if (error.getCode() == 50204) {
                    error.setMessage(context.getString(R.string.error_50204));
                } else if (error.getCode() == 50205) {
                    error.setMessage(context.getString(R.string.error_50205));
                } else if (error.getCode() == 50206) {
                    error.setMessage(context.getString(R.string.error_50206));
                } else if (error.getCode() == 50207) {
                    error.setMessage(context.getString(R.string.error_50207));
                } else if (error.getCode() == 50208) {
                    error.setMessage(context.getString(R.string.error_50208));
                }
                callback.onError(error);
            }

            @Override
            public void onSuccess(Integer result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts to the online change-password endpoint, mapping the string arguments by position.
     * contact goes out as oldPassword, code as newPassword and newPwd as confirmedPassword. No
     * regionCode or phone is sent.
     */
    @Override
    public void verifyCode(LifecycleOwner owner, String contact, String code, String newPwd, ResultCallback<Integer> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("oldPassword", contact);
        params.put("newPassword", code);
        params.put("confirmedPassword", newPwd);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/change_password/online/phone")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Integer>(context, new TypeToken<BaseResponeModel<Integer>>(){}){
            @Override
            public void onSuccess(Integer result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(NetworkError error) {
                // Codes 50101 to 50107 get localized messages. Note the range differs from the
                // 502xx range used by the offline endpoints.
                if (error.getCode() == 50101) {
                    error.setMessage(context.getString(R.string.error_50101));
                } else if (error.getCode() == 50102) {
                    error.setMessage(context.getString(R.string.error_50102));
                } else if (error.getCode() == 50103) {
                    error.setMessage(context.getString(R.string.error_50103));
                } else if (error.getCode() == 50104) {
                    error.setMessage(context.getString(R.string.error_50104));
                } else if (error.getCode() == 50105) {
                    error.setMessage(context.getString(R.string.error_50105));
                } else if (error.getCode() == 50106) {
                    error.setMessage(context.getString(R.string.error_50106));
                } else if (error.getCode() == 50107) {
                    error.setMessage(context.getString(R.string.error_50107));
                }
                callback.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts phone, password, code and regionCode, all read from account except code, to
     * api/v2/user/phone with the device headers. It reports the Account the server returns.
     */
    @Override
    public void bindPhone(LifecycleOwner owner, Account account, String code, ResultCallback<Account> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("phone", account.getPhone());
        params.put("password", account.getPassword());
        params.put("code", code);
        params.put("regionCode", account.getPhoneCode());
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/user/phone")
                .header("deviceToken", ApiRequest.getDeviceToken(context))
                .header("platform", "android")
                .header("osVersion", Build.VERSION.RELEASE)
                .header("appVersion", ApiRequest.getAppVersion(context))
                .header("appName", "ZalnoLia")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Account>(context,
                new TypeToken<BaseResponeModel<Account>>(){}){

            // Codes 20101 to 20106 are replaced with localized strings before forwarding.
            @Override
            public void onError(NetworkError error) {
                if (error.getCode() == 20101) {
                    error.setMessage(context.getString(R.string.error_20101));
                } else if (error.getCode() == 20102) {
                    error.setMessage(context.getString(R.string.error_20102));
                } else if (error.getCode() == 20103) {
                    error.setMessage(context.getString(R.string.error_20103));
                } else if (error.getCode() == 20104) {
                    error.setMessage(context.getString(R.string.error_20104));
                } else if (error.getCode() == 20105) {
                    error.setMessage(context.getString(R.string.error_20105));
                } else if (error.getCode() == 20106) {
                    error.setMessage(context.getString(R.string.error_20106));
                }
                callback.onError(error);
            }

            // The parameter named account here is the parsed response and shadows the method's own
            // account argument inside this handler.
            @Override
            public void onSuccess(Account account) {
                callback.onSuccess(account);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts phone, password, vcode and regionCode to the bind-phone endpoint. The response is
     * parsed as an Integer, but on success the caller gets back the same Account object it passed
     * in, not data from the server.
     */
    @Override
    public void updateAccountContact(LifecycleOwner owner, Account account, String code, ResultCallback<Account> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("phone", account.getPhone());
        params.put("password", account.getPassword());
        params.put("vcode", code);
        params.put("regionCode", account.getPhoneCode());
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/user_auth/bind/phone")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new ModelResponseParser<Integer>(context,
                new TypeToken<BaseResponeModel<Integer>>(){}){
            @Override
            public void onError(NetworkError error) {
                // Codes 80001 to 80007 are mapped to localized strings; others are forwarded
                // untouched.
                if (error.getCode() == 80001) {
                    error.setMessage(context.getString(R.string.error_80001));
                } else if (error.getCode() == 80002) {
                    error.setMessage(context.getString(R.string.error_80002));
                } else if (error.getCode() == 80003) {
                    error.setMessage(context.getString(R.string.error_80003));
                } else if (error.getCode() == 80004) {
                    error.setMessage(context.getString(R.string.error_80004));
                } else if (error.getCode() == 80005) {
                    error.setMessage(context.getString(R.string.error_80005));
                } else if (error.getCode() == 80006) {
                    error.setMessage(context.getString(R.string.error_80006));
                } else if (error.getCode() == 80007) {
                    error.setMessage(context.getString(R.string.error_80007));
                }
                callback.onError(error);
            }

            // result is ignored. The account argument is captured by this anonymous parser and
            // handed to callback, so any fields the server may have changed are not reflected.
            @Override
            public void onSuccess(Integer result) {
                callback.onSuccess(account);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    /**
     * Posts the feedback type id, content, contact and extras to api/v2/feedback and reports the
     * old-style envelope. The Integer type id is put in as is, so a null id is sent as whatever
     * Gson emits for a null map value.
     */
    @Override
    public void submitReport(LifecycleOwner owner, Integer feedbackTypeId, String feedbackContent, String contact, String extras, ResultCallback<BaseResponeOldModel> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        params.put("feedbackTypeId", feedbackTypeId);
        params.put("contentText", feedbackContent);
        params.put("contact", contact);
        params.put("extras", extras);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/v2/feedback")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new OldModelResponseParser<BaseResponeOldModel>(context, new TypeToken<BaseResponeOldModel>() {
        }) {
            @Override
            public void onSuccess(BaseResponeOldModel response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetworkError error) {
                // Codes 90001 to 90003 get localized messages; the rest pass through.
                if (error.getCode() == 90001) {
                    error.setMessage(context.getString(R.string.error_90001));
                } else if (error.getCode() == 90002) {
                    error.setMessage(context.getString(R.string.error_90002));
                } else if (error.getCode() == 90003) {
                    error.setMessage(context.getString(R.string.error_90003));
                }
                callback.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }

        });
    }

    @Override
    public void getMemoList(LifecycleOwner owner, Account account, int pageIndex, int pageSize, ListCallback<MemoModel> callback) {

    }

    @Override
    public void getMemos(LifecycleOwner owner, Profile profile, Long since, Long limit, ListCallback<MemoModel> callback) {

    }

    @Override
    public void updateMemo(LifecycleOwner owner, MemoModel memo, ResultCallback<MemoModel> callback) {

    }

    @Override
    public void uploadMemos(LifecycleOwner owner, List<MemoModel> money, CompletionCallback callback) {

    }

    @Override
    public void getAccount(LifecycleOwner owner, Integer accountId, ResultCallback<Account> callback) {

    }

    @Override
    public void createAccount(LifecycleOwner owner, Account account, ResultCallback<Account> callback) {

    }

    @Override
    public void deleteAccount(LifecycleOwner owner, Account account, CompletionCallback callback) {

    }

    /**
     * callback is optional here. Both the offline path and both parser handlers check it for null.
     */
    @Override
    public void syncProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            }
            return;
        }
        Map<String, Object> params = ApiRequest.newParams();
        // The whole Profile object is serialized as the body and sent with DELETE to the path of its
        // own profile id.
        String url = String.format("api/profile/%s", profile.getProfileId());
        // The body is handed over as an okhttp RequestBody with a UTF-8 JSON media type instead of
        // a string; saveProfile builds its body the same way.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                ApiRequest.json.toJson(profile));
        ApiRequest.delete(context)
                .lifecycle(owner)
                .url(url)
                .body(requestBody)
                .build()
                .enqueue(new OldModelResponseParser<Profile>(context, new TypeToken<Profile>() {
        }) {
            // The Profile delivered here is the parsed response and shadows the method's profile
            // argument inside this handler.
            @Override
            public void onSuccess(Profile profile) {
                if (callback != null) {
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            // Releases the map from ApiRequest.newParams after the parser finishes. That map is
            // never filled, since the body is serialized from profile.
            @Override
            public void onFinish() {
                super.onFinish();
                ApiRequest.release(params);
            }
        });
    }

    /**
     * Posts a subset of the profile's fields to api/profile. No profileId is sent, and the account
     * id is nested, so for account 5 the body holds "account":{"accountId":5}. callback may be
     * null.
     */
    @Override
    public void updateProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            }
            return;
        }

        // A plain HashMap rather than one from newParams, so only the outer params map is released
        // in onFinish. It makes Gson write the account id as a nested object.
        Map<String, Object> account = new HashMap<>();
        account.put("accountId", profile.getAccountId());

        Map<String, Object> params = ApiRequest.newParams();
        params.put("profileName", profile.getProfileName());
        params.put("account", account);
        params.put("gender", profile.getGender());
        // The server's single alertThreshold field is filled from the profile's maximum threshold.
        params.put("alertThreshold", profile.getAlertThresholdMax());
        // Whatever getHeadImage returns is sent under headImageBase64, with no encoding step here.
        params.put("headImageBase64", profile.getHeadImage());
        params.put("photoSyncTime", profile.getPhotoSyncTime());
        params.put("ageRange", profile.getAgeRange());

        ApiRequest.from(context)
                .lifecycle(owner)
                .url("api/profile")
                .body(ApiRequest.json.toJson(params))
                .build()
                .enqueue(new OldModelResponseParser<Profile>(context, new TypeToken<Profile>() {
                }) {
                    @Override
                    public void onError(NetworkError error) {
                        // An HTTP-style 409 is replaced with the duplicate-profile-name message.
                        // Every other code keeps its text, and the error is then forwarded if
                        // callback is set.
                        if (error.getCode() == 409) {
                            error.setMessage(context.getString(R.string.add_profile_error_same_name));
                        }
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(Profile result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ApiRequest.release(params);
                    }
                });
    }

    /**
     * 下载
     */
    @Override
    public void getProfiles(LifecycleOwner owner, Account account, ListCallback<Profile> callback) {
        // callback must not be null, because it is called here and in both handlers without a
        // check.
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }

        // The account id is formatted with %s, so account 42 gives "api/user/42/profile".
        String url = String.format("api/user/%s/profile", account.getAccountId());
        ApiRequest.get(context)
                .lifecycle(owner)
                .url(url)
                .build()
                .enqueue(new ListResponseParser<Profile>(context, new TypeToken<List<Profile>>() {
                }) {

                    // ListResponseParser delivers the whole parsed list; it is passed on without
                    // copying or filtering.
                    @Override
                    public void onSuccess(List<Profile> result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        callback.onError(error);
                    }
                });

    }

    /**
     * Sends the profile's fields to api/profile/{profileId} through ApiRequest.update, with
     * syncTime stamped at send time. Unlike updateProfile, it includes profileId and leaves out
     * the head image and its field. On success the caller gets its own profile argument back, so
     * the new syncTime in the body is not written into that object.
     */
    @Override
    public void saveProfile(LifecycleOwner owner, Profile profile, ResultCallback<Profile> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            }
            return;
        }
        // The body is built with JsonObject instead of ApiRequest.newParams(), so this method has
        // no onFinish override and nothing is released.
        JsonObject body = new JsonObject();

        // A nested JsonObject so the account id goes out as "account":{"accountId":...}, matching
        // the shape updateProfile sends.
        JsonObject account = new JsonObject();
        account.addProperty("accountId", profile.getAccountId());
        body.add("account", account);

        body.addProperty("alertThreshold", profile.getAlertThresholdMax());
        body.addProperty("gender", profile.getGender());
        body.addProperty("photoSyncTime", profile.getPhotoSyncTime());
        body.addProperty("profileName", profile.getProfileName());
        body.addProperty("profileId", profile.getProfileId());
        // Profile 中的syncTime 是上行的时间戳
        body.addProperty("syncTime", TimeUtil.now());
        // Profile 中的ageRange 是年龄范围
        body.addProperty("ageRange", profile.getAgeRange());

        // Uses the same path format as syncProfile, so profile 7 gives "api/profile/7".
        String url = String.format("api/profile/%s", profile.getProfileId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                ApiRequest.json.toJson(body));
        ApiRequest.update(context)
                .lifecycle(owner)
                .url(url)
                .body(requestBody)
                .build()
                .enqueue(new OldModelResponseParser<Profile>(context, new TypeToken<Profile>() {
                }) {
                    // The parsed result is ignored; the captured profile argument is what the
                    // caller receives.
                    @Override
                    public void onSuccess(Profile result) {
                        if (callback != null) {
                            callback.onSuccess(profile);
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
    public void bindProfiles(LifecycleOwner owner, Account account, List<Profile> profiles, CompletionCallback callback) {

    }

    @Override
    public void clearProfileData(LifecycleOwner owner, Profile profile, CompletionCallback callback) {

    }


    @Override
    public void deleteProfile(LifecycleOwner owner, Profile profile, CompletionCallback callback) {

    }

    /**
     * Sends imageFile under the field name profilePic, using the file's own name, to a path that
     * carries the profile id and photo sync time. For profile 7 and photoSyncTime 1700000000 the
     * url is "api/profile/7/profilePic?syncTime=1700000000". There is no connectivity check, and
     * callback is called without a null check, so it must be supplied. Success reports no value.
     */
    @Override
    public void uploadProfileImage(LifecycleOwner owner, Profile profile, File imageFile, CompletionCallback callback) {
        ApiRequest.upload(context)
                .lifecycle(owner)
                .url(String.format(Locale.getDefault(), "api/profile/%d/profilePic?syncTime=%d", profile.getProfileId(), profile.getPhotoSyncTime()))
                .file("profilePic", imageFile.getName(), imageFile)
                .build()
                .enqueue(new OldModelResponseParser<Profile>(context, new TypeToken<Profile>() {
                }) {
                    @Override
                    public void onSuccess(Profile result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        callback.onError(error);
                    }
                });

    }

    /**
     * Sends a batch of readings to one profile's uploadBatchData path and reports the old-style
     * envelope. The connectivity check runs before the empty-list check. So an empty list while
     * offline still gets error 103, and an empty list while online returns without calling
     * callback at all.
     */
    @Override
    public void uploadTemperatures(LifecycleOwner owner, List<Temperature> temperatures, ResultCallback<BaseResponeOldModel> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            }
            return;
        }
        if (temperatures.isEmpty()) {
            return;
        }
        // Only the first reading's profile id picks the path, while the whole list goes in the
        // body. Three readings for profile 12 are posted to "api/profile/12/uploadBatchData"
        // whatever ids the later items hold.
        final Temperature temperature = temperatures.get(0);
        ApiRequest.from(context)
                .lifecycle(owner)
                .url(String.format(Locale.getDefault(), "api/profile/%d/uploadBatchData", temperature.getProfileId()))
                .body(ApiRequest.json.toJson(temperatures))
                .build()
                .enqueue(new OldModelResponseParser<BaseResponeOldModel>(context, new TypeToken<BaseResponeOldModel>() {
                }) {
                    @Override
                    public void onSuccess(BaseResponeOldModel response) {
                        if (callback != null) {
                            callback.onSuccess(response);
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

    /**
     * Sends one reading to its profile's uploadData path; profile 12 gives
     * "api/profile/12/uploadData". callback may be null.
     */
    @Override
    public void uploadTemperature(LifecycleOwner owner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (callback != null) {
                callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            }
            return;
        }
        ApiRequest.from(context)
                .lifecycle(owner)
                .url(String.format(Locale.getDefault(), "api/profile/%d/uploadData", temperature.getProfileId()))
                .body(ApiRequest.json.toJson(temperature))
                .build()
                .enqueue(new OldModelResponseParser<BaseResponeOldModel>(context, new TypeToken<BaseResponeOldModel>() {
                }) {

                    @Override
                    public void onSuccess(BaseResponeOldModel response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    // 服务器返回201时同样按上传成功处理
                    @Override
                    public void onError(NetworkError error) {
                        // The callback gets a newly built, empty BaseResponeOldModel, because this
                        // path has no parsed body to pass on.
                        if (error.getCode() == 201) {
                            if (callback != null) {
                                callback.onSuccess(new BaseResponeOldModel());
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }
                });
    }

    @Override
    public void saveTemperature(LifecycleOwner owner, Temperature temperature, ResultCallback<BaseResponeOldModel> callback) {

    }

    @Override
    public void getTemperatures(LifecycleOwner owner, Profile profile, Long since, Long limit, ListCallback<Temperature> callback) {

    }

    /**
     * Fetches a list of readings for one profile, with the timestamp in the query. Profile 7 and
     * timestamp 1700000000 give "api/profile/7/remoteMonitor2?timestamp=1700000000". callback must
     * not be null, because it is called without a check.
     */
    @Override
    public void getLatestTemperature(LifecycleOwner owner, Profile profile, Long timestamp, ListCallback<Temperature> callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onError(new NetworkError(103, context.getString(R.string.error_net_no_net)));
            return;
        }

        ApiRequest.get(context)
                .lifecycle(owner)
                .url(String.format(Locale.getDefault(), "api/profile/%d/remoteMonitor2?timestamp=%d", profile.getProfileId(), timestamp))
                .build()
                .enqueue(new ListResponseParser<Temperature>(context, new TypeToken<List<Temperature>>() {
                }) {

                    // The parsed list is passed straight through, so callers get whatever order
                    // and size the server returned.
                    @Override
                    public void onSuccess(List<Temperature> temperatures) {
                        callback.onSuccess(temperatures);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        callback.onError(error);
                    }
                });
    }

    @Override
    public void getDeviceOperations(LifecycleOwner owner, Profile profile, Long since, Long limit, ListCallback<DeviceOperation> callback) {

    }

    @Override
    public void uploadDeviceOperation(LifecycleOwner owner, DeviceOperation deviceOperation, ResultCallback<DeviceOperation> callback) {

    }

    @Override
    public void getDevicePassword(LifecycleOwner owner, String deviceCode, ResultCallback<DevicePassword> callback) {

    }

    @Override
    public void uploadDevicePassword(LifecycleOwner owner, DevicePassword devicePassword, ResultCallback<DevicePassword> callback) {

    }

    @Override
    public void getDayStatistics(LifecycleOwner owner, Profile profile, ListCallback<TemperatureDayStatistics> callback) {

    }

    @Override
    public void uploadDayStatistics(LifecycleOwner owner, TemperatureDayStatistics statistics, ResultCallback<TemperatureDayStatistics> callback) {

    }

    @Override
    public void clearTemperatures(LifecycleOwner owner, Profile profile, CompletionCallback callback) {

    }

    @Override
    public void logout() {

    }

}
