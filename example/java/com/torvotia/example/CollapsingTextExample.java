/*
 * Sets up a CollapsingTextHelper on a 400 by 300 view, with a large red expanded title in the
 * lower area and a smaller blue collapsed one in the top strip. It then prints the drawn state at
 * fractions 0, 0.5 and 1. Most settings go straight into the helper's fields; only the collapsed
 * colour goes through its setter.
 */
package com.torvotia.example;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.internal.CollapsingTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A view's title drawn by CollapsingTextHelper: prints the drawn text's x, y, size, scale and colour
 * as the view goes from expanded (0) to collapsed (1).
 */
@RunWith(RobolectricTestRunner.class)
public class CollapsingTextExample {
    @Test
    public void run() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        CollapsingTextHelper helper = new CollapsingTextHelper(view);
        helper.expandedBounds.set(0, 100, 400, 300);
        helper.collapsedBounds.set(20, 0, 380, 60);
        helper.expandedTextSize = 40;
        helper.collapsedTextSize = 20;
        helper.expandedTextColor = ColorStateList.valueOf(Color.RED);
        helper.text = "Level 3";
        helper.setCollapsedTextColor(ColorStateList.valueOf(Color.BLUE));
        // Values are read right after each setExpansionFraction call, so each printed line shows
        // the state for that fraction; the colour prints as eight hex digits with alpha first.
        for (float fraction : new float[]{0f, 0.5f, 1f}) {
            helper.setExpansionFraction(fraction);
            System.out.printf("fraction %.1f: text \"%s\" at x=%.1f y=%.1f size=%.1f scale=%.2f colour=#%08X%n",
                    fraction, helper.displayedText, helper.currentDrawX, helper.currentDrawY,
                    helper.currentTextSize, helper.currentScale, helper.textPaint.getColor());
        }
    }
}
