package app.callback;

import app.error.NetworkError;

/**
 * Completion without a value, or one error, of a data call.
 */
public interface CompletionCallback {

    void onSuccess();

    void onError(NetworkError error);
}
