/*
 * Reports whether any network listed by ConnectivityManager is CONNECTED, and returns false when
 * the service or its list is null.
 */
package app.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Description: Network Util
 */

public final class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info == null) {
            return false;
        }
        // Returns at the first connected entry; an empty array yields false.
        for (int i = 0; i < info.length; i ++) {
            if (NetworkInfo.State.CONNECTED == info[i].getState()) {
                return true;
            }
        }
        return false;
    }
}
