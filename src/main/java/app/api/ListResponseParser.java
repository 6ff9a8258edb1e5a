package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import app.error.NetworkError;
import app.http.ResponseCallback;
import app.session.AccountSession;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * For replies of the old format whose body is a JSON array of T. Failures follow
 * OldModelResponseParser: 401 and 417 sign out with no callback, other failures carry the HTTP
 * code and the message of the body or the status line.
 */
public abstract class ListResponseParser<T> extends ResponseCallback<List<T>> {
    private TypeToken<List<T>> typeToken;

    public ListResponseParser(Context context, TypeToken<List<T>> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public List<T> parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        String json = body == null ? null : body.string();
        if (!response.isSuccessful()) {
            if (response.code() == 401 || response.code() == 417) {
                AccountSession.getInstance(context).signOut();
                return null;
            }
            String message = response.message();
            try {
                BaseResponeOldModel model = parser.fromJson(json, BaseResponeOldModel.class);
                if (model != null && !TextUtils.isEmpty(model.getMessage())) {
                    message = model.getMessage();
                }
            } catch (Exception ignored) {
                // not a JSON body: the status line's message stays
            }
            onError(new NetworkError(response.code(), message));
            return null;
        }
        AccountSession.saveToken(context, response.header("Authorization"));
        try {
            return parser.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            onError(new NetworkError(context));
            return null;
        }
    }
}
