/*
 * Declares the cloud service's HTTP calls as a Retrofit interface, and CloudClient builds the
 * proxy for it. Every method takes its full target address through @Url, so the caller picks the
 * endpoint and the Retrofit base URL only resolves relative addresses. Each response comes back as
 * a raw Gson JsonObject through an RxJava 2 Observable. Authenticated calls send the token
 * unchanged in the Authorization header.
 */
package com.brirotro.sdk.repository.remote;

import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import java.util.List;

import io.reactivex.Observable;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CloudApi {

  @Headers("Content-Type: application/json; charset=UTF-8")
  @POST()
  Observable<JsonObject> getToken(@Url String url, @Body TokenRequest tokenRequest);

  /**
   * The type query value selects the event kind: CloudClient sends "sensorEvent" through this
   * method, and event below has the same headers and parameters.
   */
  @Headers("Content-Type: application/json; charset=UTF-8")
  @POST
  Observable<JsonObject> bindSubject(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<CloudEvent> list);

  @Headers("Content-Type: application/json; charset=UTF-8")
  @POST
  Observable<JsonObject> event(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<CloudEvent> list);

  /**
   * Only this call declares a gzip Content-Encoding, and CloudClient uses it for the EventData
   * batches sent as "systemEvent" or "dataEvent".
   */
  @Headers({"Content-Type: application/json; charset=UTF-8", "Content-Encoding: gzip"})
  @POST()
  Observable<JsonObject> uploadEventData(@Url String url, @Header("Authorization") String token, @Query("type") String type, @Body List<EventData> list);

  @Headers("Content-Type: application/json; charset=UTF-8")
  @POST()
  Observable<JsonObject> registerSubject(@Url String url, @Header("Authorization") String token);


  @Headers("Content-Type: application/json; charset=UTF-8")
  @POST
  Observable<JsonObject> connectEvent(@Url String url, @Header("Authorization") String token, @Body ConnectEvent connectEvent);

  @Headers("Content-Type: application/json; charset=UTF-8")
  @GET
  Observable<JsonObject> getCheckmeDeviceChannel(@Url String url, @Header("Authorization") String token);


}
