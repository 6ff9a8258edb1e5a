package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.brirotro.zalnolia.model.BaseResponeOldModel;

import java.io.IOException;

import app.error.NetworkError;
import app.http.ResponseCallback;
import app.session.AccountSession;
import pi.i0_2;
import pi.j0_2;
import t6.a_2;

/**
 * For responses whose whole body is the model T, so the full object is returned rather than a data
 * field. On every failure path the result is null.
 */
public abstract class OldModelResponseParser<T extends BaseResponeOldModel> extends ResponseCallback<T> {
    private a_2<T> typeToken;

    public OldModelResponseParser(Context context, a_2<T> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public T parseResponse(i0_2 response) throws IOException {
        // 401 and 417 sign out and return null without calling onError, so the caller gets no
        // callback. Any other failure with a non-empty response.J() is reported with response.d()
        // as its code.
        if (!response.I()) {
            if (response.d() == 401 || response.d() == 417) {
                AccountSession.getInstance(context).signOut();
                return null;
            } else if (!TextUtils.isEmpty(response.J())) {
                onError(new NetworkError(response.d(), response.J()));
                return null;
            }
        }
        j0_2 body = response.a();
        if (body == null) {
            onError(new NetworkError(context));
            return null;
        }
        String json = body.N();
        // The failure is reported with response.d() and the body's message. An unparseable body
        // gives a generic NetworkError.
        if (!response.I()) {
            BaseResponeOldModel baseModel = null;
            try {
                baseModel = parser.fromJson(json, BaseResponeOldModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (baseModel == null) {
                onError(new NetworkError(context));
            } else {
                NetworkError networkError = new NetworkError(response.d(), baseModel.getMessage());
                onError(networkError);
            }
            return null;
        }
        // The token is saved only after every failure branch, unlike ModelResponseParser, so only
        // successful responses store it.
        String authorization = response.G().c("Authorization");
        AccountSession.saveToken(context, authorization);

        try {
            BaseResponeOldModel baseResponeOldModel = parser.fromJson(json, typeToken.d());
            // A body code other than 200 is still an error, even when response.I() is true.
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
