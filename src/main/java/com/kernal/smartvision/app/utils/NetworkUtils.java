/*
 * Reports connectivity from the system's active network. Each public check fetches the current
 * NetworkInfo through one private helper and treats a missing active network as disconnected. The
 * Wi-Fi and mobile checks also require the active network's type to match.
 */
package com.kernal.smartvision.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Answers from the ConnectivityManager's active network. */
public class NetworkUtils {

    /**
     * Looked up again on every call, so each answer reflects the moment of the call; null when no
     * network is active.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when the connected active network is of Wi-Fi type; when both Wi-Fi and mobile
        // are up, only the one the system made active counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
