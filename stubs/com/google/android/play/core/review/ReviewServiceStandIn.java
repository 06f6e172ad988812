// Stand-in for the Play Store's in-app review service (package com.android.vending, action
// com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE). register() installs it on a Robolectric device.
package com.google.android.play.core.review;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class ReviewServiceStandIn extends Service {
    private static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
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
                Intent card = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.readString()));
                PendingIntent.writePendingIntentOrNullToParcel(
                        PendingIntent.getActivity(ReviewServiceStandIn.this, 0, card, PendingIntent.FLAG_IMMUTABLE), reply);
                reply.writeInt(showCard ? 0 : 1);
                return true;
            }
        };
    }

    /** Installs the service as the Play Store's; Robolectric is on the test class path only, so it is reached by name. */
    public static void register(Application app, boolean showCard) {
        ComponentName name = new ComponentName("com.android.vending", ReviewServiceStandIn.class.getName());
        Intent intent = new Intent(ACTION).setPackage("com.android.vending");
        ReviewServiceStandIn service = new ReviewServiceStandIn();
        service.attachBaseContext(app);
        service.showCard = showCard;
        try {
            Class<?> shadows = Class.forName("org.robolectric.Shadows");
            Class<?> pmShadow = Class.forName("org.robolectric.shadows.ShadowPackageManager");
            Object pm = shadows.getMethod("shadowOf", PackageManager.class).invoke(null, app.getPackageManager());
            pmShadow.getMethod("addServiceIfNotPresent", ComponentName.class).invoke(pm, name);
            pmShadow.getMethod("addIntentFilterForService", ComponentName.class, IntentFilter.class)
                    .invoke(pm, name, new IntentFilter(ACTION));
            Object appShadow = shadows.getMethod("shadowOf", Application.class).invoke(null, app);
            Class.forName("org.robolectric.shadows.ShadowApplication")
                    .getMethod("setComponentNameAndServiceForBindServiceForIntent", Intent.class, ComponentName.class, IBinder.class)
                    .invoke(appShadow, intent, name, service.onBind(intent));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
