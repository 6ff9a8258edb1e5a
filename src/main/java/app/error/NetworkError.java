/*
 * Pairs a numeric network error code with a localized message. The Context constructors choose
 * both from string resources: 103 for an unknown host, 104 for a connect failure, 105 for a socket
 * timeout, and 100 otherwise.
 */
package app.error;

import android.content.Context;

import res.ids.StringIds;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkError {
    private int code;
    private String message;

    public NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Uses code 100, the same code the exception constructor falls back to.
     */
    public NetworkError(Context ctx) {
        this.code = 100;
        this.message = ctx.getString(StringIds.network_unknow_error);
    }

    public NetworkError(Context ctx, IOException e) {
        // Each branch sets both code and messageId. A null e fails every instanceof test, so it
        // lands on 100 with the unknown-error text.
        int messageId;
        if (e instanceof UnknownHostException) {
            code = 103;
            messageId = StringIds.network_bad_hostname;
        } else if (e instanceof ConnectException) {
            code = 104;
            messageId = StringIds.network_not_avaliable;
        } else if (e instanceof SocketTimeoutException) {
            code = 105;
            messageId = StringIds.network_timeout;
        } else {
            code = 100;
            messageId = StringIds.network_unknow_error;
        }
        message = ctx.getString(messageId);
    }
}
