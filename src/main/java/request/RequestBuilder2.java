/*
 * The setters only store parts; build resolves the URL, picks the body and creates a Call on the
 * shared client, tying its cancellation to the owner's destruction when an owner is set. Nothing
 * is reset, so each build makes a new Call from the same parts. The Call is returned without being
 * run; the caller executes or enqueues it.
 */
package request;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;

import app.error.HttpClient;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds one call on the shared HttpClient: a path under the base URL, headers, a JSON body or a
 * multipart file. Without a method it posts. A call bound to a lifecycle owner is cancelled when
 * the owner is destroyed, so its callback only runs onFinish.
 */
public class RequestBuilder2 {
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    private final String method;
    private String baseUrl;
    private String url;
    private LifecycleOwner owner;
    private final Headers.Builder headers = new Headers.Builder();
    private RequestBody body;
    private MultipartBody.Builder multipart;

    public RequestBuilder2() {
        this("POST");
    }

    protected RequestBuilder2(String method) {
        this.method = method;
    }

    public RequestBuilder2 baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestBuilder2 url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder2 lifecycle(LifecycleOwner owner) {
        this.owner = owner;
        return this;
    }

    /**
     * A null value leaves the header out.
     */
    public RequestBuilder2 header(String name, String value) {
        if (value != null) {
            // set replaces an earlier value of the same name, so the last header call wins.
            headers.set(name, value);
        }
        return this;
    }

    public RequestBuilder2 body(String json) {
        // A later body call of either kind replaces this body, and any file part overrides both
        // when build runs.
        this.body = RequestBody.create(JSON, json);
        return this;
    }

    public RequestBuilder2 body(RequestBody body) {
        this.body = body;
        return this;
    }

    public RequestBuilder2 file(String name, String fileName, File file) {
        // The multipart body is created on the first file; each further call adds another part.
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        multipart.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public Call build() {
        HttpUrl target = baseUrl == null ? HttpUrl.get(url) : HttpUrl.get(baseUrl + "/").resolve(url);
        RequestBody requestBody = multipart != null ? multipart.build() : body;
        // OkHttp rejects POST and PUT without a body, so any method but GET gets an empty JSON
        // body; GET keeps null, because OkHttp refuses a body on GET.
        if (requestBody == null && !"GET".equals(method)) {
            requestBody = RequestBody.create(JSON, "");
        }
        Request request = new Request.Builder()
                .url(target)
                .headers(headers.build())
                .method(method, requestBody)
                .build();
        Call call = HttpClient.getInstance().getClient().newCall(request);
        if (owner != null) {
            Lifecycle lifecycle = owner.getLifecycle();
            // For an owner that is already destroyed, the Call is cancelled before it has run.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                call.cancel();
            } else {
                lifecycle.addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            call.cancel();
                            // The observer removes itself, so the lifecycle stops holding the call
                            // once it is cancelled.
                            source.getLifecycle().removeObserver(this);
                        }
                    }
                });
            }
        }
        return call;
    }
}
