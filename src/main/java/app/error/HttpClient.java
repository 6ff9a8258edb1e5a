/*
 * Double-checked singleton that hands out OkHttp builders with fixed connect, write and read
 * timeouts and caches one client built from them. setDebug must run before the first getClient
 * call to affect that cached client. The static methods create request objects for each HTTP
 * method.
 */
package app.error;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import request.GetRequest;
import request.MethodRequest;
import request.PostRequest;
import request.RequestBuilder2;

public class HttpClient {

    private OkHttpClient client;
    private Boolean debug = false;

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpClient instance;

    private HttpClient() {

    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new builder each call, so callers can add settings without touching the cached
     * client. The debug flag is read at call time: 8 s connect, 6 s write, 8 s read.
     */
    public OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (debug) {
            builder.addInterceptor(new DebugInterceptor());
        }
        builder.connectTimeout(8, TimeUnit.SECONDS);
        builder.writeTimeout(6, TimeUnit.SECONDS);
        builder.readTimeout(8, TimeUnit.SECONDS);
        return builder;
    }

    public void setDebug(boolean val) {
        debug = val;
    }

    /**
     * Built once from newClientBuilder and then reused; a later setDebug leaves an already built
     * client unchanged.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = newClientBuilder();
            client = builder.build();
        }
        return client;
    }

    public static GetRequest newGetRequest() {
        return new GetRequest();
    }

    public static MethodRequest newDeleteRequest() {
        return new MethodRequest("DELETE");
    }

    public static PostRequest newPostRequest() {
        return new PostRequest();
    }

    public static MethodRequest newPutRequest() {
        return new MethodRequest("PUT");
    }

    public static RequestBuilder2 newRequestBuilder() {
        return new RequestBuilder2();
    }
}
