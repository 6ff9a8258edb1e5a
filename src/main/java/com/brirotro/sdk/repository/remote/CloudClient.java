/*
 * Wraps CloudApi with endpoint addresses. The constructor builds an OkHttp client with a gzip
 * request interceptor, then a Retrofit instance on the environment's base URL with the custom Gson
 * converter and the RxJava 2 adapter, and finally the API proxy. Each public call resolves its
 * address through a private helper: the helper first reads an override from the VitalClient
 * builder extras and otherwise formats one from host. The call then passes the token and body
 * straight to CloudApi. The returned Observables are cold, so nothing is sent until a caller
 * subscribes.
 */
package com.brirotro.sdk.repository.remote;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.http.GzipRequestInterceptor;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.google.gson.JsonObject;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CloudClient {

  /**
   * The format strings append paths directly, so the base URL is expected to end with a slash: a
   * host "base/" gives "base/auth".
   */
  private String host;
  private CloudApi api;
  private OkHttpClient okHttpClient;
  private Retrofit retrofit;


  /**
   * The environment only decides the base URL here; builder extras read later by the URL helpers
   * can still redirect individual calls.
   */
  public CloudClient(VitalClient.Environment environment) {
    host = VivaLINKEnvironment.getBaseUrl(environment);
    okHttpClient = new OkHttpClient.Builder()
        .addInterceptor(new GzipRequestInterceptor())
        .build();
    retrofit = new Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(host)
        .addConverterFactory(CustomGsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
    api = retrofit.create(CloudApi.class);
  }

  public Observable<JsonObject> getToken(TokenRequest tokenRequest) {
    String urlGetToken = getTokenUrl();
    return api.getToken(urlGetToken, tokenRequest);
  }

  public Observable<JsonObject> registerSubject(String token, String tenantId, String subjectId) {
    String url = getRegisterSubjectUrl(tenantId, subjectId);
    return api.registerSubject(url, token);
  }

  /**
   * Sensor events go through bindSubject with type "sensorEvent", and userEvent below hits the
   * same address through event; only the type query differs.
   */
  public Observable<JsonObject> sensorEvent(String token, String tenantId, List<CloudEvent> list) {
    String url = getEventUrl(tenantId);
    return api.bindSubject(url, token, "sensorEvent", list);
  }

  public Observable<JsonObject> userEvent(String token, String tenantId, List<CloudEvent> list) {
    String url = getEventUrl(tenantId);
    return api.event(url, token, "userEvent", list);
  }

  /**
   * systemEvent and dataEvent share uploadEventData and its gzip header, and differ only in the
   * type query value.
   */
  public Observable<JsonObject> systemEvent(String token, String tenantId, List<EventData> list) {
    String url = getEventUrl(tenantId);
    return api.uploadEventData(url, token, "systemEvent", list);
  }

  public Observable<JsonObject> dataEvent(String token, String tenantId, List<EventData> list) {
    String url = getEventUrl(tenantId);
    return api.uploadEventData(url, token, "dataEvent", list);
  }

  public Observable<JsonObject> connectEvent(String token, String tenantId, ConnectEvent connectEvent) {
    String url = getConnectUrl(tenantId);
    return api.connectEvent(url, token, connectEvent);
  }

  public Observable<JsonObject> getCheckmeDeviceChannel(String token) {
    String url = getCheckmeDeviceChannelUrl();
    return api.getCheckmeDeviceChannel(url, token);
  }

  private String getTokenUrl() {
    // An extra under this key replaces the whole address and is used verbatim.
    String urlGetToken = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlGetToken");
    if (urlGetToken == null) {
      urlGetToken = String.format("%sauth", host);
    }
    return urlGetToken;
  }

  private String getRegisterSubjectUrl(String tenantId, String subjectId) {
    String urlRegisterSubject = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlRegisterSubject");
    if (urlRegisterSubject == null) {
      // With host "base/", tenant "t1" and subject "s9" this yields "base/tenants/t1/subjects/s9".
      // An override from the extras ignores both ids.
      urlRegisterSubject = String.format("%stenants/%s/subjects/%s", host, tenantId, subjectId);
    }
    return urlRegisterSubject;
  }

  private String getEventUrl(String tenantId) {
    String urlRegisterSubject = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlBindSubject");
    if (urlRegisterSubject == null) {
      // The sensor, user, system and data event calls all share this address, for example
      // "base/tenants/t1/events".
      urlRegisterSubject = String.format("%stenants/%s/events", host, tenantId);
    }
    return urlRegisterSubject;
  }

  private String getConnectUrl(String tenantId) {
    String urlRegisterSubject = (String) VitalClient.getInstance().getBuilder().getExtra("key_urlConnectEvent");
    if (urlRegisterSubject == null) {
      urlRegisterSubject = String.format("%slicense/tenants/%s/device/connect", host, tenantId);
    }
    return urlRegisterSubject;
  }

  /**
   * Unlike the other helpers this one has no extras override, so the address always follows host.
   */
  private String getCheckmeDeviceChannelUrl() {
    return String.format("%sinternal/device/providers", host);
  }
}
