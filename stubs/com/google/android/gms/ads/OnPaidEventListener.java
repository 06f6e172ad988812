// Stand-in for Google Mobile Ads (ad service, not reachable here): paid impression events.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
