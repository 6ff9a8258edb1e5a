package app.http;

import android.content.Context;

import java.io.IOException;

import app.error.NetworkError;
import o6.e_2;

import pi.g_2;
import pi.h_2;
import pi.i0_2;

/**
 * Every path through a and b that returns normally ends with one onFinish call.
 */
public abstract class ResponseCallback<T> implements h_2 {
    protected static e_2 parser = new e_2();
    public Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void a(g_2 call, IOException e) {
        // When call.o() is true, only onFinish runs and no error or result is reported.
        if (call.o()) {
            onFinish();
            return;
        }

        onError(new NetworkError(context, e));
        onFinish();
    }

    @Override
    public void b(g_2 call, i0_2 response) {
        if (call.o()) {
            onFinish();
            return;
        }

        // A null response.a() is reported as an error with no cause.
        if (response.a() == null) {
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
    public abstract T parseResponse(i0_2 response) throws IOException;

    public abstract void onError(NetworkError error);

    public abstract void onSuccess(T resp);

    public void onFinish(){}
}
