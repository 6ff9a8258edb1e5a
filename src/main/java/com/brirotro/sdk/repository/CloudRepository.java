/*
 * Process-wide gateway to the cloud API. Every request method except getToken forwards to one
 * CloudClient and returns its Observable unchanged. getToken can instead answer from the token
 * already held by UploaderManager. The client starts on the Formal environment, and
 * initEnvironment swaps in a new one, so only calls made after the swap use the new environment.
 */
package com.brirotro.sdk.repository;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.CloudClient;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;

import java.util.List;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CloudRepository {
    private CloudClient client;

    private CloudRepository() {
        client = new CloudClient(VitalClient.Environment.Formal);
    }

    public Observable<JsonObject> connectEvent(String cId, String token, ConnectEvent events) {
        return client.connectEvent(cId, token, events);
    }

    public Observable<JsonObject> dataEvent(String cId, String token, List<EventData> events) {
        return client.dataEvent(cId, token, events);
    }

    public Observable<JsonObject> getCheckmeDeviceChannel(String token) {
        return client.getCheckmeDeviceChannel(token);
    }

    public Observable<JsonObject> getToken(TokenRequest request, boolean isRefreshToken) {
        // A refresh always goes to the network and ignores any held token.
        if (isRefreshToken){
            return client.getToken(request);
        }
        // The token is read once, when getToken is called. The Observable built below emits that
        // captured value even if it is subscribed to later.
        String token = UploaderManager.getToken();
        // With no held token, the request falls through to the server.
        if (token.isEmpty()) {
            return client.getToken(request);
        } else {
            // emit the cached token without a network request
            return Observable.create(new ObservableOnSubscribe<JsonObject>() {
                @Override
                public void subscribe(ObservableEmitter<JsonObject> e) throws Exception {
                    JsonObject jsonObject = new JsonObject();
                    // Only the token property is set, so callers reading any other field of a
                    // server response get nothing from this path.
                    jsonObject.addProperty("token",token);
                    e.onNext(jsonObject);
                    e.onComplete();
                }
            });
        }
    }

    public Observable<JsonObject> registerSubject(String cId, String token, String subjectId) {
        return client.registerSubject(cId, token, subjectId);
    }

    public Observable<JsonObject> sensorEvent(String cId, String token, List<CloudEvent> events) {
        return client.sensorEvent(cId, token, events);
    }

    public Observable<JsonObject> systemEvent(String cId, String token, List<EventData> events) {
        return client.systemEvent(cId, token, events);
    }

    public Observable<JsonObject> userEvent(String cId, String token, List<CloudEvent> events) {
        return client.userEvent(cId, token, events);
    }

    /**
     * The holder class defers creating the instance, and so the Formal client, until getInstance
     * is first called.
     */
    private static class SingletonHolder {
        private static final CloudRepository INSTANCE = new CloudRepository();
    }

    public static CloudRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initEnvironment(VitalClient.Environment environment) {
        client = new CloudClient(environment);
    }
}
