/*
 * Tells whether the device's Wi-Fi network is connected, and holds an intent filter and receiver
 * for the Wi-Fi network-suggestion post-connection broadcast, which the receiver only logs.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class WifiNetworkHelper {

    private static final String TAG = "o";

    private     final Context context;

    private WifiManager wifimanager;

    public WifiNetworkHelper(Context context) {
        this.context = context;
        // Taken from the application context; the given context is kept for ConnectivityManager
        // lookups.
        this.wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }


    final IntentFilter suggestionFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
    final BroadcastReceiver suggestionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so only the post-connection broadcast is logged.
            if (WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION.equals(intent.getAction())) {
                LogHelper.info(TAG, "action wifi network suggestion post connection");
            }
        }
    };

    /* WiFi是否已连接 */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports only the Wi-Fi network's state, so a device on mobile data alone gets false.
        return mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }


}
