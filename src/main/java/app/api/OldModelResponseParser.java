package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.brirotro.zalnolia.model.BaseResponeOldModel;

import java.io.IOException;

import app.error.NetworkError;
import app.http.ResponseCallback;
import app.session.AccountSession;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * For responses whose whole body is the model T, so the full object is returned rather than a data
 * field. On every failure path the result is null.
 */
public abstract class OldModelResponseParser<T extends BaseResponeOldModel> extends ResponseCallback<T> {
    private TypeToken<T> typeToken;

    public OldModelResponseParser(Context context, TypeToken<T> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        // 401 and 417 sign out and return null without calling onError, so the caller gets no
        // callback. Any other failure with a non-empty response.message() is reported with response.code()
        // as its code.
        if (!response.isSuccessful()) {
            if (response.code() == 401 || response.code() == 417) {
                AccountSession.getInstance(context).signOut();
                return null;
            } else if (!TextUtils.isEmpty(response.message())) {
                onError(new NetworkError(response.code(), response.message()));
                return null;
            }
        }
        ResponseBody body = response.body();
        if (body == null) {
            onError(new NetworkError(context));
            return null;
        }
        String json = body.string();
        // The failure is reported with response.code() and the body's message. An unparseable body
        // gives a generic NetworkError.
        if (!response.isSuccessful()) {
            BaseResponeOldModel baseModel = null;
            try {
                baseModel = parser.fromJson(json, BaseResponeOldModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (baseModel == null) {
                onError(new NetworkError(context));
            } else {
                NetworkError networkError = new NetworkError(response.code(), baseModel.getMessage());
                onError(networkError);
            }
            return null;
        }
        // The token is saved only after every failure branch, unlike ModelResponseParser, so only
        // successful responses store it.
        String authorization = response.headers().get("Authorization");
        AccountSession.saveToken(context, authorization);

        try {
            BaseResponeOldModel baseResponeOldModel = parser.fromJson(json, typeToken.getType());
            // A body code other than 200 is still an error, even when response.isSuccessful() is true.
            if (baseResponeOldModel.getCode() != 200) {
                NetworkError networkError = new NetworkError(baseResponeOldModel.getCode(), baseResponeOldModel.getMessage());
                onError(networkError);
                return null;
            } else {
                return (T) baseResponeOldModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(new NetworkError(context));
            return null;
        }
    }
}
