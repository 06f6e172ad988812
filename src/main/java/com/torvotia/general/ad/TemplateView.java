/*
 * setNativeAd fills the headline, body, call-to-action and icon views found by id, so the inflated
 * layout must contain them with those types.
 */
package com.torvotia.general.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.torvotia.general.R;

/**
 * Root view of the Google native ad layouts (ad_medium, ad_splash). The ad's impression is recorded
 * once the view with the ad is attached to a window.
 */
public class TemplateView extends FrameLayout {
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style with no background leaves the current one.
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        ((TextView) findViewById(R.id.title_text_view)).setText(ad.getHeadline());
        ((TextView) findViewById(R.id.body_text_view)).setText(ad.getBody());
        ((TextView) findViewById(R.id.cta_button)).setText(ad.getCallToAction());
        // With no icon, the image view keeps whatever it showed before.
        if (ad.getIcon() != null) {
            ((ImageView) findViewById(R.id.icon_image_view)).setImageDrawable(ad.getIcon().getDrawable());
        }
        // An ad set after attaching is recorded here; one set before waits for onAttachedToWindow.
        if (isAttachedToWindow()) {
            ad.recordImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so detaching and reattaching the same ad records it again.
        if (nativeAd != null) {
            nativeAd.recordImpression();
        }
    }
}
