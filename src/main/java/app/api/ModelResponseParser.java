/*
 * Turns an HTTP response with a BaseResponeModel envelope into its typed data. Failures go to
 * onError and the method returns null. The body is parsed twice: once untyped to check the
 * envelope code, then with typeToken to get the data.
 */
package app.api;

import android.content.Context;

import com.brirotro.zalnolia.model.BaseResponeModel;

import java.io.IOException;

import app.error.NetworkError;
import app.http.ResponseCallback;
import app.session.AccountSession;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ModelResponseParser<T> extends ResponseCallback<T> {
    private TypeToken<BaseResponeModel<T>> typeToken;

    public ModelResponseParser(Context context, TypeToken<BaseResponeModel<T>> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        // The header is saved before the status is checked, so error responses also pass their
        // Authorization header to the session.
        String authorization = response.headers().get("Authorization");
        AccountSession.saveToken(context, authorization);
        if (!response.isSuccessful()) {
            // After signing out, parsing continues, so the body's code and message may still reach
            // onError.
            if (response.code() == 401 || response.code() == 417) {
                AccountSession.getInstance(context).signOut();
            }
        }

        ResponseBody body = response.body();
        if (body == null) {
            onError(new NetworkError(context));
            return null;
        }
        String json = body.string();
        BaseResponeModel<T> baseModel;
        try {
            // This untyped parse reads only the code and message; a code other than 200 stops
            // before the typed parse.
            baseModel = parser.fromJson(json, BaseResponeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            onError(new NetworkError(context));
            return null;
        }
        if (baseModel != null && baseModel.getCode() != 200) {
            NetworkError networkError = new NetworkError(baseModel.getCode(), baseModel.getMessage());
            onError(networkError);
            return null;
        }


        try {
            // If the body parses to null, getCode throws here and the catch reports a generic
            // NetworkError.
            BaseResponeModel<T> resultBaseModel = parser.fromJson(json, typeToken.getType());
            if (resultBaseModel.getCode() != 200) {
                NetworkError networkError = new NetworkError(resultBaseModel.getCode(), resultBaseModel.getMessage());
                onError(networkError);
                return null;
            } else {
                return resultBaseModel.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(new NetworkError(context));
        }
        return null;

    }
}
