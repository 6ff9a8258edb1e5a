package app.api;

import android.content.Context;

import com.brirotro.zalnolia.model.BaseResponeModel;

import java.io.IOException;

import app.error.NetworkError;
import app.http.ResponseCallback;
import app.session.AccountSession;
import pi.i0_2;
import pi.j0_2;
import t6.a_2;

/**
 * For responses wrapped in BaseResponeModel, only the data field is returned. Every failure goes
 * to onError and returns null, so a null return alone does not separate an empty data field from
 * an error.
 */
public abstract class ModelResponseParser<T> extends ResponseCallback<T> {
    private a_2<BaseResponeModel<T>> typeToken;

    public ModelResponseParser(Context context, a_2<BaseResponeModel<T>> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public T parseResponse(i0_2 response) throws IOException {
        // The "Authorization" value is saved before any status check, so failing responses store
        // it too.
        String authorization = response.G().c("Authorization");
        AccountSession.saveToken(context, authorization);
        if (!response.I()) {
            // 401 and 417 sign the session out, but parsing continues, so the body's error still
            // reaches onError.
            if (response.d() == 401 || response.d() == 417) {
                AccountSession.getInstance(context).signOut();
            }
        }

        j0_2 body = response.a();
        if (body == null) {
            onError(new NetworkError(context));
            return null;
        }
        String json = body.N();
        BaseResponeModel<T> baseModel;
        try {
            // The untyped pass reads the code first, so a non-200 code is reported even when the
            // data would not fit T. A null parse result skips this check.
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
            // Typed pass. Any exception, including one from a null parse result, becomes a generic
            // NetworkError.
            BaseResponeModel<T> resultBaseModel = parser.fromJson(json, typeToken.d());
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
