/*
 * Packages a feed native ad request's position, type and level as a Runnable, so it can be queued
 * and later passed to AdSDK.showFeedNativeHelper.
 */
package feedtasks;

import com.torvotia.general.ad.AdSDK;

public final class FeedTaskRunnable implements Runnable {
    public final int kind;
    public final String position;
    public final String type;
    public final String level;

    public FeedTaskRunnable(String position, String type, String level, int kind) {
        this.kind = kind;
        this.position = position;
        this.type = type;
        this.level = level;
    }

    @Override
    public final void run() {
        AdSDK.showFeedNativeHelper(position, type, level);
    }

}
