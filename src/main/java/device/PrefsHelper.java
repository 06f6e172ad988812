/*
 * Opens one shared preferences file once, when the class is first loaded, so the application from
 * Utils.getApp must be available by then.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import com.lambda.common.utils.utilcode.util.Utils;

public final class PrefsHelper {
    public static final SharedPreferences preferences = Utils.getApp().getSharedPreferences("iap_device", Context.MODE_PRIVATE);

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
