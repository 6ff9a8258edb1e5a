/*
 * Builds a cache Key from the app's versionCode and caches it per package name. If package info
 * can't be read, a random UUID string is used instead, which stays fixed only as long as the cache
 * entry does. getSignature checks the shared map first and then calls putIfAbsent, so when two
 * threads race, both return whichever key was stored first.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class AppVersionSignature {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap();

    private static PackageInfo readPackageInfo(Context context) {
        String packageName = context.getPackageName();
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + packageName, e);
            return null;
        }
    }

    private static String getVersionString(PackageInfo packageInfo) {
        // Example: versionCode 42 becomes the key text "42".
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    public static Key getSignature(Context context) {
        String packageName = context.getPackageName();
        ConcurrentMap<String, Key> concurrentMap = signatureCache;
        Key signature = concurrentMap.get(packageName);
        if (signature == null) {
            signature = createSignature(context);
            Key existing = concurrentMap.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }
        return signature;
    }

    private static Key createSignature(Context context) {
        return new ObjectKey(getVersionString(readPackageInfo(context)));
    }
}
