/*
 * Keeps the upload token and starts the background uploaders. init must run first because it
 * creates the main-thread Handler; it also sets the cloud environment, initializes the data,
 * real-time data, subject and log uploaders, and forces a token fetch. Once a token arrives it is
 * stored in MMKV and the data, subject and log uploaders are started; each failure schedules
 * another attempt ten seconds later. The static getToken reads the stored token, while the
 * instance getToken delivers either that cached value or a fresh one through a Callback.
 */
package com.brirotro.sdk.repository.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.device.DataRTSUploader;
import com.brirotro.sdk.repository.device.DataUploader;
import com.brirotro.sdk.repository.device.LogUploader;
import com.brirotro.sdk.repository.device.SubjectUploader;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import com.google.gson.JsonObject;

public class UploaderManager {

  private Context mContext;

  private static final int sRetryMaxCount = 3;

  private int currentCount = 0;
  public static final String TAG = "DataRTSUploader";
  /**
   * MMKV key holding the token as UTF-8 bytes: putToken writes it and the static getToken reads
   * it.
   */
  public final static String key_mmkv_upload_token = "key_mmkv_upload_token_bytes";
  public static final String key_app_id = "tokenRequestId";
  public static final String key_app_key = "tokenRequestKey";

  private Handler mMainHandler;

  public static String getToken() {
    // When nothing is stored, the default empty array decodes to an empty token, so callers check
    // for emptiness rather than null.
    byte[] bytes = VivaLINKMMKV.defaultMMKV().decodeBytes(key_mmkv_upload_token, new byte[0]);
    String token = new String(bytes, StandardCharsets.UTF_8);
    return token;
  }

  public void getToken(final Callback callback, boolean needForceRefresh) {
    // Without a forced refresh, a non-empty cached token is passed to the callback at once under
    // "token", and no request is made.
    if (!needForceRefresh) {
      String token = UploaderManager.getToken();
      if (!StringUtils.isEmpty(token)) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        callback.onComplete(map);
        return;
      }
    }

    String id = (String) VitalClient.getInstance().getBuilder().getExtra(key_app_id);
    String key = (String) VitalClient.getInstance().getBuilder().getExtra(key_app_key);

    // If either extra is missing, both the id and the key are replaced by the environment's app
    // credentials, which are also written back to the builder.
    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
      VivaLINKEnvironment.App app = VivaLINKEnvironment.getApp((VitalClient.Environment) VitalClient.getInstance().getBuilder().getExtra("environment"));
      id = app.id;
      key = app.key;
      VitalClient.getInstance().getBuilder().setAppId(id);
      VitalClient.getInstance().getBuilder().setAppKey(key);
    }

    TokenRequest tokenRequest = new TokenRequest();
    tokenRequest.id = id;
    tokenRequest.key = key;
    // Both subscription and delivery run on the io scheduler, so the callback is invoked on a
    // background thread rather than the caller's.
    CloudRepository.getInstance().getToken(tokenRequest, needForceRefresh).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<JsonObject>() {
      @Override
      public void onSubscribe(Disposable subscriptionHandle) {
      }

      @Override
      public void onNext(JsonObject res) {
        // A body whose "code" is 200 must carry data.token. Any other code reports its "message"
        // to the callback, and a body with no "code" at all is reported as error 3200 with the raw
        // JSON.
        if (res.has("code")) {
          int code = res.get("code").getAsInt();
          if (code == 200) {
            String token = res.get("data").getAsJsonObject().get("token").getAsString();
            Map<String, Object> map = new HashMap<>();
            map.put("token", token);
            callback.onComplete(map);
          } else {
            String msg = res.get("message").getAsString();
            callback.onError(code, msg);
          }
        } else {
          callback.onError(3200, "error response: " + res.toString());
        }
      }

      @Override
      public void onError(Throwable e) {
        // Unknown-host and refused-connection failures log only their message, while other errors
        // log the full throwable; all are reported to the callback as code 3200.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
          LogUtils.d(e.getMessage());
        } else {
          LogUtils.d(TAG, e);
        }
        callback.onError(3200, e.getMessage());
      }

      @Override
      public void onComplete() {

      }
    });
  }

  public static void putToken(String value) {
    VivaLINKMMKV.defaultMMKV().encode(key_mmkv_upload_token, value.getBytes(StandardCharsets.UTF_8));
  }

  private static class SingletonHolder {
    private static final UploaderManager INSTANCE = new UploaderManager();
  }

  public static UploaderManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private UploaderManager() {

  }

  public void init(Context context, VitalClient.Builder builder) {
    mMainHandler = new Handler(Looper.getMainLooper());
    mContext = context;
    currentCount = 0;
    VitalClient.Environment environment = (VitalClient.Environment) VitalClient.getInstance().getBuilder().getExtra("environment");
    CloudRepository.getInstance().initEnvironment(environment);
    DataUploader.getInstance().init(mContext, builder.uploadStrategy);
    DataRTSUploader.getInstance().init(mContext, builder.uploadStrategy);
    SubjectUploader.getInstance().init(mContext);
    LogUploader.getInstance().init(mContext, builder.uploadStrategy);
    initToken();
  }


  /**
   * Always forces a refresh, so a token cached by an earlier run is replaced by a newly fetched
   * one.
   */
  private void initToken() {
    getToken(new Callback() {
      @Override
      public void onComplete(Map<String, Object> pathModeMap) {
        String token = (String) pathModeMap.get("token");
        UploaderManager.putToken(token);
        // Drops any retry still queued on the main handler, so a pending retry cannot fetch again
        // after a success.
        mMainHandler.removeCallbacksAndMessages(null);
        startDataUploader();
      }

      @Override
      public void onError(int code, String msg) {
        LogUtils.d(TAG,"getToken error: code = " + code+", msg = " + msg);
        // retry fetching the token after 10 seconds
        mMainHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Each retry forces a refresh again and no attempt count limits it, so fetches repeat
            // every 10 seconds until one succeeds.
            UploaderManager.this.initToken();
          }
        },10000);
      }
    }, true);
  }


  /**
   * Starts the data, subject and log uploaders. initToken calls this only after putToken, so the
   * token is already in MMKV when they start.
   */
  public void startDataUploader() {
    DataUploader.getInstance().startTask();
    SubjectUploader.getInstance().startTask();
    LogUploader.getInstance().startTask();
  }
}
