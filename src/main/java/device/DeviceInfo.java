/*
 * Gathers app and device facts from the package manager, resources, locale and secure settings,
 * plus an app-scoped random id kept through PrefsHelper.
 */
package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {
    /**
     * Throws when the package is not found, so callers must handle that case.
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    // A random id made on first use and kept in PrefsHelper.preferences
    public static String getDeviceId(Context context) {
        // Null as the default marks the first call, since a stored id is never null.
        String id = PrefsHelper.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but later reads in this process already see
            // the new id.
            PrefsHelper.preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static long getInstallTime(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    }

    // Pixels to dp
    public static int formatDimension(int px) {
        // Uses the system display density: 300 px at density 2.0 is 150 dp, and 301 px at 2.0
        // rounds 150.5 up to 151.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
