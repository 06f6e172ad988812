/*
 * Robolectric checks of collapsing-title geometry on a 400 by 300 view: setUp writes bounds,
 * sizes, colour and text straight into the helper's fields, and each test calls a public method
 * that recalculates from them, then asserts the computed position, size, colour, layout width or
 * typeface.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.resources.CancelableFontCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CollapsingTextHelperTest {
    private CollapsingTextHelper h;

    @Before
    public void setUp() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        h = new CollapsingTextHelper(view);
        // The expanded bounds span the bottom 200 px; the collapsed bounds are a 360-wide strip at
        // the top, inset 20 px on each side.
        h.expandedBounds.set(0, 100, 400, 300);
        h.collapsedBounds.set(20, 0, 380, 60);
        // The collapsed-to-expanded size ratio is 20/40 = 0.5, which the width test relies on.
        h.expandedTextSize = 40;
        h.collapsedTextSize = 20;
        h.expandedTextColor = ColorStateList.valueOf(Color.RED);
        h.text = "Title";
    }

    @Test
    public void fractionMovesTextFromExpandedToCollapsed() {
        // Setting a colour recalculates; at the default fraction 0, every current value equals the
        // expanded one.
        h.setCollapsedTextColor(ColorStateList.valueOf(Color.BLUE));
        assertEquals(40f, h.currentTextSize, 0f);
        assertEquals(h.expandedDrawY, h.currentDrawY, 0f);
        assertEquals(Color.RED, h.textPaint.getColor());
        assertTrue(h.expandedDrawY > h.collapsedDrawY);

        h.setExpansionFraction(0.5f);
        assertEquals((h.expandedDrawY + h.collapsedDrawY) / 2, h.currentDrawY, 0.01f);
        // The left edge moves halfway from 0 to 20, and the scale is the midway size 30 over the
        // expanded 40.
        assertEquals(10f, h.currentBounds.left, 0.01f);
        assertEquals(0.75f, h.currentScale, 0.001f);
        // Red to blue at 0.5 gives 127.5 per channel, which is truncated to 127.
        assertEquals(Color.argb(255, 127, 0, 127), h.textPaint.getColor());

        // Out-of-range fractions are clamped: 1.3 acts as fully collapsed, where the collapsed
        // size is used directly and the scale returns to 1.
        h.setExpansionFraction(1.3f);
        assertEquals(1f, h.expansionFraction, 0f);
        assertEquals(20f, h.currentTextSize, 0f);
        assertEquals(1f, h.currentScale, 0f);
        assertEquals(h.collapsedDrawX, h.currentDrawX, 0f);
        assertEquals(h.collapsedDrawY, h.currentDrawY, 0f);
        assertEquals(Color.BLUE, h.textPaint.getColor());
        assertEquals("Title", h.displayedText.toString());

        h.setExpansionFraction(-2f);
        assertEquals(0f, h.expansionFraction, 0f);
        assertEquals(h.expandedDrawX, h.currentDrawX, 0f);
        assertEquals(40f, h.currentTextSize, 0f);
    }

    @Test
    public void gravityPlacesTextInBothBounds() {
        float[] y = new float[3];
        float[] x = new float[3];
        int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.CENTER, Gravity.BOTTOM | Gravity.RIGHT};
        for (int i = 0; i < 3; i++) {
            // Only the collapsed gravity goes through a setter, so the expanded gravity is written
            // first and picked up by the setter's recalculation.
            h.expandedGravity = gravities[i];
            h.setCollapsedTextGravity(gravities[i]);
            y[i] = h.expandedDrawY;
            x[i] = h.expandedDrawX;
            float w = h.collapsedTextWidth;
            assertTrue(w > 0);
            if (i == 0) {
                assertEquals(0f, h.collapsedDrawY, 0f);
                assertEquals(20f, h.collapsedDrawX, 0f);
                assertEquals(100f, h.expandedDrawY, 0f);
                assertEquals(0f, h.expandedDrawX, 0f);
            } else if (i == 1) {
                // Centred text has its midpoint at the strip's centre, (20 + 380) / 2 = 200.
                assertEquals(200f, h.collapsedDrawX + w / 2, 0.01f);
                assertTrue(h.collapsedDrawY > 0 && h.collapsedDrawY <= 30);
            } else {
                assertEquals(380f, h.collapsedDrawX + w, 0.01f);
                assertEquals(60f - h.getCollapsedTextHeight(), h.collapsedDrawY, 0.01f);
            }
        }
        assertTrue(y[0] < y[1] && y[1] < y[2] && y[2] < 300);
        assertTrue(x[0] < x[1] && x[1] < x[2] && x[2] < 400);
        // With width W, centred x is (400 - W) / 2 and right-aligned x is 400 - W, so this sum
        // gives 200.
        assertEquals(200f, x[1] + (400 - x[2]) / 2, 0.01f);
    }

    @Test
    public void expandedLayoutIsLimitedByCollapsedWidth() {
        // A collapsed width of 360 at ratio 0.5 would allow 720, so the 400-wide expanded bounds
        // set the limit.
        h.recalculate();
        assertEquals(400, h.textLayout.getWidth());
        // Collapsed width 150 at ratio 0.5 allows 300 at the expanded size.
        h.collapsedBounds.set(0, 0, 150, 60);
        h.recalculate();
        assertEquals(300, h.textLayout.getWidth());

        // Resized while fully collapsed: the collapsed text is ellipsized to the new width.
        h.setExpansionFraction(1f);
        int half = (int) (h.collapsedTextWidth / 2);
        h.collapsedBounds.set(0, 0, half, 60);
        h.recalculate();
        assertTrue(h.collapsedTextWidth <= half);
    }

    @Test
    public void setTypefacesCancelsPendingFontLoad() {
        // The callback would apply a retrieved font through setTypefaces.
        CancelableFontCallback callback = new CancelableFontCallback(h::setTypefaces, Typeface.DEFAULT);
        h.fontCallback = callback;
        // An explicit typeface cancels the pending callback, so the late SERIF delivery below is
        // ignored.
        h.setTypefaces(Typeface.MONOSPACE);
        callback.onFontRetrieved(Typeface.SERIF, false);
        assertSame(Typeface.MONOSPACE, h.collapsedTypeface);
        assertSame(Typeface.MONOSPACE, h.textPaint.getTypeface());
    }
}
