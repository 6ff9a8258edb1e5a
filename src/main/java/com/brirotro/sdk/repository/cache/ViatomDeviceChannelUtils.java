/*
 * Keeps a local copy of the cloud's device channel list in MMKV. A fetch obtains a token, requests
 * the list on an IO thread and, on a 200 reply, stores the JSON of data.providers along with the
 * save time. init fetches only when the stored time is more than a day old, refreshChannelNumber
 * always fetches, and getChannelMode parses whatever string is stored. A 401 reply triggers a
 * token refresh and a new request, counted in the times field, which each fetch resets.
 */
package com.brirotro.sdk.repository.cache;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.ViatomChannelModel;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.GSON;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import com.google.gson.JsonObject;

/**
 * viatom测量设备是否有通道号
 */
public class ViatomDeviceChannelUtils {
    private static final String VIATOM_CHANNEL_CACHE = "viatom_channel_cache";
    private static final String VIATOM_CHANNEL_CACHE_TIME = "viatom_channel_cache_time";
    /**
     * Gson needs this TypeToken to rebuild a generic ArrayList of ViatomChannelModel; a plain
     * class literal would lose the element type.
     */
    private static Type sList = new com.google.gson.reflect.TypeToken<ArrayList<ViatomChannelModel>>() {
    }.getType();
    /**
     * 401 retry counter shared by every request of the singleton; reset when a new fetch starts.
     */
    private int times = 0;

    private long getChannelCacheTime() {
        // Defaults to 0 when nothing has been saved, which makes init always fetch.
        return VivaLINKMMKV.defaultMMKV().getLong(VIATOM_CHANNEL_CACHE_TIME, 0);
    }

    private static class SingletonHolder {
        private static final ViatomDeviceChannelUtils INSTANCE = new ViatomDeviceChannelUtils();
    }

    public static ViatomDeviceChannelUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void getViatomDeviceChannel() {
        // Reset here, at the start of every fetch, so each new fetch gets a fresh retry budget.
        times = 0;
        String token = UploaderManager.getToken();
        // With no held token, one is requested first, passing false. If that request fails,
        // onError is empty and no fetch happens.
        if (StringUtils.isEmpty(token)) {
            UploaderManager.getInstance().getToken(new Callback() {
                @Override
                public void onComplete(Map<String, Object> result) {
                    String token = (String) result.get("token");
                    realGetViatomDeviceChannel(token);
                }

                @Override
                public void onError(int errorCode, String msg) {

                }
            },false);
        } else {
            realGetViatomDeviceChannel(token);
        }
    }

    /**
     * Requests the channel list; on 401 refreshes the token and retries up to 3 times.
     */
    private void realGetViatomDeviceChannel(String token) {
        // The network call runs on the io scheduler and results arrive on the Android main thread,
        // so the cache writes below happen on the main thread.
        CloudRepository.getInstance().getCheckmeDeviceChannel(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable s) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        try {
                            int errorCode = jsonObject.get("code").getAsInt();
                            String msg = jsonObject.get("message").getAsString();
                            // data stays null when the reply has no data field. Only the providers
                            // member inside it is kept, as raw JSON text.
                            String data = null;
                            if (jsonObject.has("data")) {
                                data = jsonObject.get("data").getAsJsonObject().get("providers").toString();
                            }
                            if (errorCode == 200) {
                                saveChannelCache(data);
                            } else if (errorCode == 401) {
                                // Trace: 401 replies raise times to 1, 2 and 3, each followed by a
                                // token request and a new call. A fourth 401 makes times 4 and
                                // stops, so one fetch makes at most four requests.
                                times++;
                                if (times > 3) {
                                    return;
                                }
                                UploaderManager.getInstance().getToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> result) {
                                        String token = (String) result.get("token");
                                        realGetViatomDeviceChannel(token);
                                    }

                                    @Override
                                    public void onError(int errorCode, String msg) {

                                    }
                                },true);
                            } else {
                                LogUtils.e("get viatom device channel error: " + msg +", code = " + errorCode);
                            }
                        } catch (Exception e) {
                            LogUtils.e("get viatom device channel error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("get viatom device channel error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void saveChannelCache(String data) {
        // The time is written after the data and only on success, so a failed fetch leaves the old
        // list and its age in place.
        VivaLINKMMKV.defaultMMKV().putString(VIATOM_CHANNEL_CACHE, data);
        saveChannelCacheTime();
    }

    private void saveChannelCacheTime() {
        VivaLINKMMKV.defaultMMKV().putLong(VIATOM_CHANNEL_CACHE_TIME, System.currentTimeMillis());
    }

    public String getChannelCacheString() {
        return VivaLINKMMKV.defaultMMKV().getString(VIATOM_CHANNEL_CACHE, "");
    }

    public List<ViatomChannelModel> getChannelMode() {
        if (StringUtils.isEmpty(getChannelCacheString())) {
            return new ArrayList<>();
        }
        // An empty cache gives a new empty list; otherwise the stored providers JSON is parsed
        // into channel models through sList.
        return GSON.fromJson(getChannelCacheString(), sList);
    }


    public void init() {
        // 24 * 3600 * 1000 = 86,400,000 ms, one day. A list saved at time T is fetched again by
        // the first init after T + 86,400,000.
        if (getChannelCacheTime() + 24 * 3600 * 1000 < System.currentTimeMillis()) {
            getViatomDeviceChannel();
        }
    }

    public void refreshChannelNumber() {
        // Fetches regardless of how old the stored time is.
        getViatomDeviceChannel();
    }
}
