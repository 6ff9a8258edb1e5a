package app.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brirotro.zalnolia.R;

import java.util.HashMap;
import java.util.Map;

import app.error.HttpClient;
import app.json.JsonConverter;
import app.session.AccountSession;
import request.RequestBuilder2;

/**
 * Starts each cloud API call: the base URL, the signed-in token as Authorization, and a body
 * built from a parameter map. The base URL is a setting: the string api_base_url, replaced by
 * the preference apiBaseUrl when that is set (setBaseUrl), so runs and tests point the app at the
 * cloud stand-in on loopback.
 */
public final class ApiRequest {

    public static final JsonConverter json = new JsonConverter();

    private static final String PREF_BASE_URL = "apiBaseUrl";

    private static volatile String baseUrl;

    private ApiRequest() {
    }

    /**
     * The API root without a trailing slash, e.g. http://127.0.0.1:8080.
     */
    public static String getBaseUrl(Context context) {
        if (baseUrl == null) {
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BASE_URL, null);
            if (TextUtils.isEmpty(url)) {
                url = context.getString(R.string.api_base_url);
            }
            baseUrl = trim(url);
        }
        return baseUrl;
    }

    /**
     * The API root once a call has read the setting, else null.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_BASE_URL, url).apply();
        baseUrl = trim(url);
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** POST with a JSON body. */
    public static RequestBuilder2 from(Context context) {
        return prepare(context, HttpClient.newPostRequest());
    }

    public static RequestBuilder2 get(Context context) {
        return prepare(context, HttpClient.newGetRequest());
    }

    /** PUT with a JSON body. */
    public static RequestBuilder2 update(Context context) {
        return prepare(context, HttpClient.newPutRequest());
    }

    public static RequestBuilder2 delete(Context context) {
        return prepare(context, HttpClient.newDeleteRequest());
    }

    /** POST of a multipart form with files. */
    public static RequestBuilder2 upload(Context context) {
        return prepare(context, HttpClient.newRequestBuilder());
    }

    private static RequestBuilder2 prepare(Context context, RequestBuilder2 builder) {
        return builder.baseUrl(getBaseUrl(context)).header("Authorization", AccountSession.getToken());
    }

    public static Map<String, Object> newParams() {
        return new HashMap<>();
    }

    public static void release(Map<String, Object> params) {
        params.clear();
    }

    public static String getDeviceToken(Context context) {
        return AccountSession.getDeviceToken(context);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
