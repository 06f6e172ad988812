/*
 * Formats messages with Locale.US, so digits and separators stay the same whatever the device
 * language, then logs them at info or error level under the tag.
 */
package reviewlog;

import android.util.Log;

import java.util.Locale;

/** Logs the review flow under one tag, with format arguments. */
public class ReviewLogger {
    private final String tag;

    public ReviewLogger(String tag) {
        this.tag = tag;
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public void error(String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }
}
