// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): a native ad view inflated from the binder's layout.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends android.widget.FrameLayout {
    private final MaxNativeAdViewBinder binder;
    /** Run once, when the filled view is first attached (its impression). */
    Runnable onShown;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    /**
     * Fixed text and coloured boxes go into the bound views, not the served ad's assets as in the
     * real SDK; ids missing from the layout are skipped.
     */
    void render(MaxAd ad, View.OnClickListener onClick) {
        setText(binder.titleId, "Stub native ad");
        setText(binder.bodyId, "Native ad for unit " + ad.getAdUnitId());
        setText(binder.advertiserId, ad.getNetworkName());
        setText(binder.ctaId, "Open");
        View icon = findViewById(binder.iconId);
        if (icon instanceof ImageView) ((ImageView) icon).setImageDrawable(new ColorDrawable(Color.rgb(255, 152, 0)));
        View media = findViewById(binder.mediaId);
        if (media instanceof ViewGroup) {
            View box = new View(getContext());
            box.setBackgroundColor(Color.rgb(3, 169, 244));
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        View cta = findViewById(binder.ctaId);
        if (cta != null) cta.setOnClickListener(onClick);
    }

    private void setText(int id, CharSequence text) {
        View v = findViewById(id);
        if (v instanceof TextView) ((TextView) v).setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable r = onShown;
        onShown = null;
        if (r != null) r.run();
    }
}
