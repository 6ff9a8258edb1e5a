package app.http;

import android.content.Context;

import java.io.IOException;

import app.error.NetworkError;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Every path through onFailure and onResponse that returns normally ends with one onFinish call.
 */
public abstract class ResponseCallback<T> implements Callback {
    protected static Gson parser = new Gson();
    public Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // When call.isCanceled() is true, only onFinish runs and no error or result is reported.
        if (call.isCanceled()) {
            onFinish();
            return;
        }

        onError(new NetworkError(context, e));
        onFinish();
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            if (response.body() != null) {
                response.body().close();
            }
            onFinish();
            return;
        }

        // A null response.body() is reported as an error with no cause.
        if (response.body() == null) {
            onError(new NetworkError(context));
            onFinish();
        } else {
            try {
                T result = parseResponse(response);
                // A null result reports neither success nor error, though onFinish still runs.
                if (result != null) {
                    onSuccess(result);
                }
            } catch (IOException e) {
                onError(new NetworkError(context));
            } finally {
                onFinish();
            }
        }
    }

    /**
     * 将 Server 的结果转换为期望的数据结构
     */
    public abstract T parseResponse(Response response) throws IOException;

    public abstract void onError(NetworkError error);

    public abstract void onSuccess(T resp);

    public void onFinish(){}
}
