/*
 * A single process-wide session which, when first created, stores the current time as the
 * first-enter time if none is saved yet, so later launches reuse that value.
 */
package session;

import device.PrefsHelper;

public final class SessionInfo {
    public static final SessionInfo session = new SessionInfo();

    // 0 when the session has no install time of its own
    public long installTime;
    // First time the SDK was entered, kept in PrefsHelper.preferences
    public long firstEnter = PrefsHelper.preferences.getLong("first_enter", 0);

    private SessionInfo() {
        if (firstEnter == 0) {
            firstEnter = System.currentTimeMillis();
            PrefsHelper.preferences.edit().putLong("first_enter", firstEnter).apply();
        }
    }
}
