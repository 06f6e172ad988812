/*
 * Defines one ad unit's contract: load it by id with a listener, show it into a container, report
 * readiness, and release it.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

public interface Ad {

    void loadAd(final Activity activity, String id, AdLoadListener listener);

    void showAd(final Activity activity, ViewGroup viewGroup, AdShowListener listener);

    boolean isLoaded();

    void destroy();
}
