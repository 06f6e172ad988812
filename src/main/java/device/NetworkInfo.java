/*
 * Classifies the active network by its transport, and reads the mobile operator's name and numeric
 * code from the telephony service.
 */
package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

public final class NetworkInfo {
    // "wifi", "cellular", "other" or "none"
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork exists only from API 23.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Missing capabilities are reported as none.
        if (caps == null) return "none";
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transport is reported
        // as wifi.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
    }

    public static String getCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String getMccMnc(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }
}
