// Stand-in for the Play Store's in-app review service (package com.android.vending, action
// com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE). The example and tests install it on the Robolectric device.
package com.google.android.play.core.review;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class ReviewServiceStandIn extends Service {
    public static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    private boolean showCard;

    /** Answers FIRST_CALL_TRANSACTION (package name) with the confirmation intent and 1 when no card is shown. */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != FIRST_CALL_TRANSACTION) {
                    return false;
                }
                // Only a market details link for the requested package is returned, not the Play
                // Store's own review flow.
                Intent card = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.readString()));
                PendingIntent.writePendingIntentOrNullToParcel(
                        PendingIntent.getActivity(ReviewServiceStandIn.this, 0, card, PendingIntent.FLAG_IMMUTABLE), reply);
                reply.writeInt(showCard ? 0 : 1);
                return true;
            }
        };
    }

    /** The service's binder as the Play Store would hand it over; the host (example, tests) installs it. */
    public static IBinder binder(Application app, boolean showCard) {
        ReviewServiceStandIn service = new ReviewServiceStandIn();
        // Built by hand, so onCreate never runs.
        service.attachBaseContext(app);
        service.showCard = showCard;
        return service.onBind(new Intent(ACTION));
    }
}
