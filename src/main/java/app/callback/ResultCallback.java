package app.callback;

import app.error.NetworkError;

/**
 * One result or one error of a data call.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(NetworkError error);
}
