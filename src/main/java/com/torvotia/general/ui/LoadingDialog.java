/*
 * Builds a modal spinner dialog tied to its owner activity, with a transparent window behind the
 * bare progress bar.
 */
package com.torvotia.general.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A dialog showing progress while an ad loads.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(new ProgressBar(activity));
        // Back presses and outside taps cannot dismiss it, so the caller must close it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
