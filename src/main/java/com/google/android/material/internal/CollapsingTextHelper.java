/*
 * Computes where and how one line of text is drawn as it moves between an expanded rectangle and a
 * collapsed rectangle, driven by a fraction where 0 is the expanded end and 1 the collapsed end.
 * recalculate lays the text out once at each end size to find the two draw origins, then restores
 * the previous size and reapplies the current fraction. updateForFraction interpolates bounds,
 * draw position, text size, colour, letter spacing and shadow, and sends the size through
 * applyTextSize to calculateLayout, which rebuilds the StaticLayout only when typeface, size or
 * width changed. Setters recalculate only when the new value differs, and every update posts an
 * invalidate on the owning view.
 */
package com.google.android.material.internal;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.math.MathUtils;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.core.util.Preconditions;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.resources.CancelableFontCallback;

/**
 * All state is public so the owning view can read bounds, draw origins, paint and layout directly
 * when it draws.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CollapsingTextHelper {
    /**
     * Area the text occupies at fraction 0; its width caps the layout width whenever the text is
     * laid out at the expanded size.
     */
    @NonNull
    public final Rect expandedBounds;
    /**
     * Interpolated bounds for the current fraction; its top follows the draw Y values rather than
     * the tops of the two rectangles.
     */
    @NonNull
    public final RectF currentBounds;
    /**
     * Area at fraction 1; its width is the starting layout width in calculateLayout.
     */
    @NonNull
    public final Rect collapsedBounds;
    /**
     * Drawing paint whose size, typeface, colour, spacing and shadow are rewritten on each update
     * and which builds the layout.
     */
    @NonNull
    public final TextPaint textPaint;
    /**
     * Used only for measuring, so a measurement does not disturb the size and typeface in progress
     * on textPaint.
     */
    @NonNull
    public final TextPaint measurePaint;
    /**
     * Optional easing for the size interpolation; null means linear.
     */
    public TimeInterpolator textSizeInterpolator;
    /**
     * Optional easing shared by the bounds and draw-origin interpolations; null means linear.
     */
    public TimeInterpolator positionInterpolator;
    /**
     * Size the layout was last built at, always either the collapsed or the expanded size;
     * currentScale covers sizes in between.
     */
    public float currentTextSize;
    @Nullable
    public CharSequence text;
    /**
     * Collapsed text cut with a trailing ellipsis to the collapsed layout width; its measured
     * width becomes collapsedTextWidth.
     */
    public CharSequence ellipsizedText;
    @Nullable
    public Bitmap expandedTextBitmap;
    /**
     * Expanded draw origin, placed by recalculate from expandedGravity and the expanded layout.
     */
    public float expandedDrawY;
    public float expandedDrawX;
    public float collapsedTextWidth;
    /**
     * Kept within 0..1 by setExpansionFraction.
     */
    public float expansionFraction;
    public float collapsedDrawY;
    public float collapsedDrawX;
    /**
     * With the linear interpolator this equals the fraction itself, and fadeOutAlpha is one minus
     * it: at 0.25 they are 0.25 and 0.75.
     */
    public float fadeInAlpha;
    public float fadeOutAlpha;
    public float currentDrawY;
    public float currentDrawX;
    public final View view;
    /**
     * Written by checkBoundsValid.
     */
    public boolean isBoundsValid;
    public float initialFraction;
    public Typeface collapsedTypeface;
    public Typeface expandedTypeface;
    public Typeface currentTypeface;
    @Nullable
    public CancelableFontCallback fontCallback;
    public ColorStateList expandedTextColor;
    public ColorStateList collapsedTextColor;
    public float collapsedShadowRadius;
    public float collapsedShadowDx;
    public float collapsedShadowDy;
    public ColorStateList collapsedShadowColor;
    /**
     * When true, the next calculateLayout with a positive width rebuilds the layout and clears it.
     */
    public boolean maxLinesOverridden;
    @Nullable
    public StaticLayout textLayout;
    /**
     * Spacing reached at the collapsed end; updateForFraction ramps it up from 0.
     */
    public float letterSpacing;
    public int expandedGravity;
    public int collapsedGravity;
    /**
     * Direction of the current text, set on each layout rebuild and used to resolve both gravities
     * to absolute sides.
     */
    public boolean isTextRtl;
    public int hyphenationFrequency;
    public float expandedTextSize;

    @Nullable
    public CharSequence displayedText;

    /**
     * Scale from the laid-out size to the requested size, 1 at either end; a request of 20 with an
     * expanded size of 30 gives about 0.667.
     */
    public float currentScale;
    public float collapsedTextSize;
    /**
     * Drawable state for colour lookups; null falls back to each list's default colour.
     */
    public int[] stateSet;

    /**
     * Both gravities start centred vertically and both sizes at 15.
     */
    public CollapsingTextHelper(View view) {
        this.expandedGravity = Gravity.CENTER_VERTICAL;
        this.collapsedGravity = Gravity.CENTER_VERTICAL;
        this.expandedTextSize = 15.0F;
        this.collapsedTextSize = 15.0F;
        this.hyphenationFrequency = StaticLayoutBuilder.DEFAULT_HYPHENATION_FREQUENCY;
        this.view = view;
        // measurePaint copies textPaint's flags so measurements match drawing.
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        this.measurePaint = new TextPaint(this.textPaint);
        this.collapsedBounds = new Rect();
        this.expandedBounds = new Rect();
        this.currentBounds = new RectF();
        this.initialFraction = 0.5F;
    }

    /**
     * Mixes each ARGB channel linearly, giving color1 at ratio 0 and color2 at 1; opaque black and
     * white at 0.5 give channels of 127.5 truncated to 127.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
        float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Eases the fraction through the interpolator when one is given, then interpolates linearly;
     * 10 to 20 at 0.3 with no interpolator gives 13.
     */
    public static float lerp(float startValue, float endValue, float fraction, @Nullable TimeInterpolator interpolator) {
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }

        return AnimationUtils.lerp(startValue, endValue, fraction);
    }

    /**
     * True only when all four edges match the given values exactly.
     */
    public static boolean rectEquals(@NonNull Rect rect, int left, int top, int right, int bottom) {
        return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
    }

    /**
     * The first strong directional character decides; text with none falls back to the view's
     * layout direction.
     */
    public final boolean isRtl(@NonNull CharSequence text) {
        boolean defaultIsRtl = ViewCompat.getLayoutDirection(this.view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        return (defaultIsRtl ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR).isRtl(text, 0, text.length());
    }

    /**
     * Writes every fraction-dependent value in one pass from the end values that recalculate
     * stored.
     */
    public final void updateForFraction(float fraction) {
        this.currentBounds.left = lerp(this.expandedBounds.left, this.collapsedBounds.left, fraction, this.positionInterpolator);
        this.currentBounds.top = lerp(this.expandedDrawY, this.collapsedDrawY, fraction, this.positionInterpolator);
        this.currentBounds.right = lerp(this.expandedBounds.right, this.collapsedBounds.right, fraction, this.positionInterpolator);
        this.currentBounds.bottom = lerp(this.expandedBounds.bottom, this.collapsedBounds.bottom, fraction, this.positionInterpolator);
        this.currentDrawX = lerp(this.expandedDrawX, this.collapsedDrawX, fraction, this.positionInterpolator);
        this.currentDrawY = lerp(this.expandedDrawY, this.collapsedDrawY, fraction, this.positionInterpolator);
        // Through applyTextSize, calculateLayout picks the collapsed or expanded layout and sets
        // currentScale for any size in between.
        this.applyTextSize(lerp(this.expandedTextSize, this.collapsedTextSize, fraction, this.textSizeInterpolator));
        TimeInterpolator fadeInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
        this.fadeInAlpha = 1.0F - lerp(0.0F, 1.0F, 1.0F - fraction, fadeInterpolator);
        ViewCompat.postInvalidateOnAnimation(this.view);
        this.fadeOutAlpha = lerp(1.0F, 0.0F, fraction, fadeInterpolator);
        ViewCompat.postInvalidateOnAnimation(this.view);
        // Compared by reference; when both ends share one list the collapsed colour is used,
        // otherwise the two resolved colours blend by the fraction.
        if (this.collapsedTextColor != this.expandedTextColor) {
            int blendedColor = blendColors(this.resolveColor(this.expandedTextColor), this.getCollapsedTextColor(), fraction);
            this.textPaint.setColor(blendedColor);
        } else {
            this.textPaint.setColor(this.getCollapsedTextColor());
        }

        // Spacing grows from 0 at the expanded end to letterSpacing at the collapsed end; a zero
        // target is set directly.
        if (this.letterSpacing != 0.0F) {
            this.textPaint.setLetterSpacing(lerp(0.0F, this.letterSpacing, fraction, fadeInterpolator));
        } else {
            this.textPaint.setLetterSpacing(this.letterSpacing);
        }

        // Radius and offsets grow from zero, and the start colour resolves from null to 0, so the
        // shadow colour blends in from fully transparent.
        float radius = lerp(0.0F, this.collapsedShadowRadius, fraction, null);
        float dx = lerp(0.0F, this.collapsedShadowDx, fraction, null);
        float dy = lerp(0.0F, this.collapsedShadowDy, fraction, null);
        int shadowColor = blendColors(this.resolveColor(null), this.resolveColor(this.collapsedShadowColor), fraction);
        this.textPaint.setShadowLayer(radius, dx, dy, shadowColor);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Picks the typeface, scale and layout width for the given text size and
     * rebuilds the single-line text layout when any of them changed.
     */
    public final void calculateLayout(float textSize, boolean forceExpandedWidth) {

        // With no text the previous layout and displayedText are left as they were.
        if (this.text == null) return;

        float availableWidth = this.collapsedBounds.width();
        float expandedWidth = this.expandedBounds.width();
        boolean typefaceChanged = false;
        float newTextSize;

        // A 0.001 tolerance lets a size that came out of interpolation still count as the
        // collapsed size despite float rounding.
        if (Math.abs(textSize - this.collapsedTextSize) < 0.001F) {
            newTextSize = this.collapsedTextSize;
            this.currentScale = 1.0F;
            if (this.currentTypeface != this.collapsedTypeface) {
                this.currentTypeface = this.collapsedTypeface;
                typefaceChanged = true;
            }
        } else {
            // Any other size is laid out at the expanded size and reaches the requested size by
            // scaling.
            newTextSize = this.expandedTextSize;
            if (this.currentTypeface != this.expandedTypeface) {
                this.currentTypeface = this.expandedTypeface;
                typefaceChanged = true;
            }

            if (Math.abs(textSize - newTextSize) < 0.001F) {
                this.currentScale = 1.0F;
            } else {
                this.currentScale = textSize / this.expandedTextSize;
            }

            float textSizeRatio = this.collapsedTextSize / this.expandedTextSize;
            // If the expanded width, scaled to collapsed size, fits the collapsed width, the full
            // expanded width is used; otherwise the collapsed width is grown back by the ratio.
            // Collapsed 20 over expanded 40 gives 0.5; with widths 300 and 100, 150 exceeds 100,
            // so the width is min(200, 300) = 200.
            if (forceExpandedWidth || !(expandedWidth * textSizeRatio > availableWidth)) {
                availableWidth = expandedWidth;
            } else {
                availableWidth = Math.min(availableWidth / textSizeRatio, expandedWidth);
            }
        }

        boolean shouldRecreate = typefaceChanged;
        // A zero or negative width leaves currentTextSize unchanged, so only a typeface change
        // forces a rebuild. Otherwise a new size or a new layout width (resized bounds) does too.
        if (availableWidth > 0.0F) {
            shouldRecreate = typefaceChanged || this.currentTextSize != newTextSize || this.maxLinesOverridden
                    || (this.textLayout != null && this.textLayout.getWidth() != (int) availableWidth);
            this.currentTextSize = newTextSize;
            this.maxLinesOverridden = false;
        }

        // A layout is also built on first use, while no layout text exists yet.
        if (this.displayedText == null || shouldRecreate) {
            this.textPaint.setTextSize(this.currentTextSize);
            this.textPaint.setTypeface(this.currentTypeface);
            // Linear text is switched on only while the layout is being scaled.
            this.textPaint.setLinearText(this.currentScale != 1.0F);
            this.isTextRtl = this.isRtl(this.text);
            StaticLayout textLayout;

            try {
                // The width is truncated to whole pixels, and the single line is cut with an
                // ellipsis at its end.
                StaticLayoutBuilder builder = new StaticLayoutBuilder(this.text, this.textPaint, (int) availableWidth);
                builder.ellipsize = TextUtils.TruncateAt.END;
                builder.isRtl = this.isTextRtl;
                builder.alignment = Layout.Alignment.ALIGN_NORMAL;
                builder.includePad = false;
                builder.maxLines = 1;
                builder.lineSpacingAdd = 0.0F;
                builder.lineSpacingMultiplier = 1.0F;
                builder.hyphenationFrequency = this.hyphenationFrequency;
                textLayout = builder.build();
            } catch (StaticLayoutBuilder.LayoutBuilderException e) {
                Log.e("CollapsingTextHelper", e.getCause().getMessage(), e);
                textLayout = null;
            }

            // checkNotNull throws on a null layout, so a failed build never reaches the field.
            this.textLayout = Preconditions.checkNotNull(textLayout);
            // Kept so the next call can skip rebuilding when nothing changed.
            this.displayedText = this.textLayout.getText();
        }
    }

    /**
     * Returns the ascent made positive, the height above the baseline at the collapsed size,
     * typeface and spacing, without touching textPaint.
     */
    public float getCollapsedTextHeight() {
        TextPaint paint = this.measurePaint;
        paint.setTextSize(this.collapsedTextSize);
        paint.setTypeface(this.collapsedTypeface);
        paint.setLetterSpacing(this.letterSpacing);
        return -this.measurePaint.ascent();
    }

    @ColorInt
    public int getCollapsedTextColor() {
        return this.resolveColor(this.collapsedTextColor);
    }

    /**
     * A null list gives 0; with a state set, the colour for that state or 0 if none matches;
     * otherwise the list's default colour.
     */
    @ColorInt
    public final int resolveColor(@Nullable ColorStateList colorStateList) {
        if (colorStateList == null) {
            return 0;
        } else if (this.stateSet != null) {
            return colorStateList.getColorForState(this.stateSet, 0);
        } else {
            return colorStateList.getDefaultColor();
        }
    }

    /**
     * Valid only when both rectangles have positive width and height; a zero-size rectangle on
     * either side clears the flag.
     */
    public void checkBoundsValid() {
        boolean validCollapsedBounds = this.collapsedBounds.width() > 0 && this.collapsedBounds.height() > 0;
        boolean validExpandedBounds = this.expandedBounds.width() > 0 && this.expandedBounds.height() > 0;
        this.isBoundsValid = validCollapsedBounds && validExpandedBounds;
    }


    /**
     * Does nothing until the view has a positive size. Lays out at the collapsed size to place the
     * collapsed origin, then at the expanded size for the expanded origin, then restores the
     * earlier size and reapplies the fraction.
     */
    public void recalculate() {
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            // Saved so the size in effect before the two measuring passes can be restored at the
            // end.
            float oldTextSize = this.currentTextSize;
            this.calculateLayout(this.collapsedTextSize, false);
            if (this.displayedText != null && this.textLayout != null) {
                // Cut to the collapsed layout width so collapsedTextWidth measures only the text
                // that fits.
                this.ellipsizedText = TextUtils.ellipsize(this.displayedText, this.textPaint, this.textLayout.getWidth(), TextUtils.TruncateAt.END);
            }

            float measuredWidth = 0.0F;
            if (this.ellipsizedText != null) {
                // A copy keeps the full letter spacing off the shared paint while measuring the
                // collapsed width.
                TextPaint paint = new TextPaint(this.textPaint);
                paint.setLetterSpacing(this.letterSpacing);
                CharSequence ellipsized = this.ellipsizedText;
                this.collapsedTextWidth = paint.measureText(ellipsized, 0, ellipsized.length());
            } else {
                this.collapsedTextWidth = 0.0F;
            }

            int collapsedAbsoluteGravity = GravityCompat.getAbsoluteGravity(this.collapsedGravity, this.isTextRtl ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
            // TOP and BOTTOM are matched; anything else centres vertically.
            int verticalGravity = collapsedAbsoluteGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (verticalGravity != Gravity.TOP) {
                if (verticalGravity != Gravity.BOTTOM) {
                    // The top sits half the text height above the bounds' centre; ascent -12 and
                    // descent 4 give a half height of 8.
                    float halfTextHeight = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F;
                    this.collapsedDrawY = this.collapsedBounds.centerY() - halfTextHeight;
                } else {
                    // Ascent is negative, so adding it to the bottom raises the top by the height
                    // above the baseline.
                    this.collapsedDrawY = this.textPaint.ascent() + this.collapsedBounds.bottom;
                }
            } else {
                this.collapsedDrawY = this.collapsedBounds.top;
            }

            // CENTER_HORIZONTAL and RIGHT are matched; anything else aligns left.
            int horizontalGravity = collapsedAbsoluteGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            if (horizontalGravity != Gravity.CENTER_HORIZONTAL) {
                if (horizontalGravity != Gravity.RIGHT) {
                    this.collapsedDrawX = this.collapsedBounds.left;
                } else {
                    // Puts the text's right edge on the bounds' right edge.
                    this.collapsedDrawX = this.collapsedBounds.right - this.collapsedTextWidth;
                }
            } else {
                this.collapsedDrawX = this.collapsedBounds.centerX() - this.collapsedTextWidth / 2.0F;
            }

            // Second pass: textPaint now holds the expanded size and typeface for the measurements
            // below.
            this.calculateLayout(this.expandedTextSize, false);
            float textHeight;
            if (this.textLayout != null) {
                textHeight = this.textLayout.getHeight();
            } else {
                textHeight = 0.0F;
            }

            if (this.textLayout != null) {
                this.textLayout.getLineCount();
            }

            if (this.displayedText != null) {
                // Measured with textPaint as it stands, on the displayed text without the
                // ellipsizing applied on the collapsed side.
                measuredWidth = this.textPaint.measureText(this.displayedText, 0, this.displayedText.length());
            }

            if (this.textLayout != null) {
                this.textLayout.getLineLeft(0);
            }

            int expandedAbsoluteGravity = GravityCompat.getAbsoluteGravity(this.expandedGravity, this.isTextRtl ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
            verticalGravity = expandedAbsoluteGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (verticalGravity != Gravity.TOP) {
                if (verticalGravity != Gravity.BOTTOM) {
                    // Centring here uses the layout height, not ascent and descent as on the
                    // collapsed side.
                    this.expandedDrawY = this.expandedBounds.centerY() - textHeight / 2.0F;
                } else {
                    // Lifts the layout height above the bottom edge, then moves back down by the
                    // descent.
                    this.expandedDrawY = this.expandedBounds.bottom - textHeight + this.textPaint.descent();
                }
            } else {
                this.expandedDrawY = this.expandedBounds.top;
            }

            horizontalGravity = expandedAbsoluteGravity & GravityCompat.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            if (horizontalGravity != Gravity.CENTER_HORIZONTAL) {
                if (horizontalGravity != Gravity.RIGHT) {
                    this.expandedDrawX = this.expandedBounds.left;
                } else {
                    this.expandedDrawX = this.expandedBounds.right - measuredWidth;
                }
            } else {
                this.expandedDrawX = this.expandedBounds.centerX() - measuredWidth / 2.0F;
            }

            if (this.expandedTextBitmap != null) {
                this.expandedTextBitmap.recycle();
                this.expandedTextBitmap = null;
            }

            // Rebuilds at the saved size, then reapplies the current fraction so paint and
            // positions match it again.
            this.applyTextSize(oldTextSize);
            this.updateForFraction(this.expansionFraction);
        }
    }

    /**
     * Reference comparison, so a new list holding the same colours still triggers a full
     * recalculate.
     */
    public void setCollapsedTextColor(ColorStateList textColor) {
        if (this.collapsedTextColor != textColor) {
            this.collapsedTextColor = textColor;
            this.recalculate();
        }

    }

    public void setCollapsedTextGravity(int gravity) {
        if (this.collapsedGravity != gravity) {
            this.collapsedGravity = gravity;
            this.recalculate();
        }

    }

    /**
     * Clamps to 0..1, so 1.4 becomes 1, and skips the update when the clamped value is unchanged.
     */
    public void setExpansionFraction(float fraction) {
        fraction = MathUtils.clamp(fraction, 0.0F, 1.0F);
        if (fraction != this.expansionFraction) {
            this.expansionFraction = fraction;
            this.updateForFraction(this.expansionFraction);
        }

    }

    /**
     * Never forces the expanded width, and asks the view to redraw on the next animation frame.
     */
    public final void applyTextSize(float textSize) {
        this.calculateLayout(textSize, false);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Applies one typeface to both ends and recalculates only when at least one end changed,
     * compared by reference.
     */
    public void setTypefaces(Typeface typeface) {
        boolean changed = false;
        boolean collapsedChanged;
        if (this.fontCallback != null) {
            // Cancels any pending font load so it cannot replace the typeface set here.
            this.fontCallback.cancel();
        }

        boolean expandedChanged;
        if (this.collapsedTypeface != typeface) {
            this.collapsedTypeface = typeface;
            collapsedChanged = true;
        } else {
            collapsedChanged = false;
        }

        if (this.expandedTypeface != typeface) {
            this.expandedTypeface = typeface;
            expandedChanged = true;
        } else {
            expandedChanged = false;
        }

        if (collapsedChanged || expandedChanged) {
            changed = true;
        }

        if (changed) {
            this.recalculate();
        }

    }

}
