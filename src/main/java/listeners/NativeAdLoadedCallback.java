/*
 * Adapts the Mobile Ads native-ad loaded callback to the SDK's own NativeAd, forwarding the loaded
 * ad together with the wrapper and listener captured when loading began.
 */
package listeners;

import com.torvotia.general.ad.AdLoadListener;
import com.torvotia.general.ad.NativeAd;

public final class NativeAdLoadedCallback implements com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
    public final NativeAd nativeAd;
    public final AdLoadListener listener;

    public NativeAdLoadedCallback(NativeAd nativeAd, AdLoadListener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    @Override
    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
        NativeAd.dispatchNativeAdLoaded(nativeAd, listener, ad);
    }

}
