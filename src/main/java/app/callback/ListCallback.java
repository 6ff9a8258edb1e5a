package app.callback;

import java.util.List;

import app.error.NetworkError;

/**
 * A list result or one error of a data call.
 */
public interface ListCallback<T> {

    void onSuccess(List<T> list);

    void onError(NetworkError error);
}
