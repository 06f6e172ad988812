// Stand-in for Play Core's ReviewInfo (app store): the Play Store's answer to a review request.
package com.google.android.play.core.review;

import android.app.PendingIntent;

public class ReviewInfo {
    private final PendingIntent confirmationIntent;
    private final boolean noCard;

    public ReviewInfo(PendingIntent confirmationIntent, boolean noCard) {
        this.confirmationIntent = confirmationIntent;
        this.noCard = noCard;
    }

    /** The intent that shows the review card. */
    public PendingIntent a() {
        return confirmationIntent;
    }

    /** True when no review card is to be shown. */
    public boolean c() {
        return noCard;
    }
}
