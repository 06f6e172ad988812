/*
 * Collects layout options in public fields and builds one StaticLayout over the whole text when
 * build is called; fields can change between builds. The defaults give left-to-right text with
 * padding, unlimited lines, no extra spacing and no hyphenation.
 */
package com.google.android.material.internal;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

/** Fills a StaticLayout.Builder from public fields; any failure comes back as LayoutBuilderException. */
public final class StaticLayoutBuilder {
    public static final int DEFAULT_HYPHENATION_FREQUENCY = Layout.HYPHENATION_FREQUENCY_NONE;

    private final CharSequence text;
    private final TextPaint paint;
    private final int width;
    /**
     * Null means no ellipsis.
     */
    public TextUtils.TruncateAt ellipsize;
    public boolean isRtl;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    public boolean includePad = true;
    /**
     * Integer.MAX_VALUE leaves the line count unlimited.
     */
    public int maxLines = Integer.MAX_VALUE;
    public float lineSpacingAdd = 0.0F;
    public float lineSpacingMultiplier = 1.0F;
    public int hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;

    /**
     * width is in pixels and is used both for wrapping and for ellipsizing.
     */
    public StaticLayoutBuilder(CharSequence text, TextPaint paint, int width) {
        this.text = text;
        this.paint = paint;
        this.width = width;
    }

    public StaticLayout build() throws LayoutBuilderException {
        try {
            // Direction follows isRtl alone, not the text's own characters.
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment)
                    .setTextDirection(isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                    .setIncludePad(includePad)
                    .setLineSpacing(lineSpacingAdd, lineSpacingMultiplier)
                    .setMaxLines(maxLines)
                    .setEllipsize(ellipsize)
                    .setEllipsizedWidth(width)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .build();
        } catch (RuntimeException e) {
            // Runtime failures, such as a null text failing at text.length(), become this checked
            // exception.
            throw new LayoutBuilderException(e);
        }
    }

    public static final class LayoutBuilderException extends Exception {
        LayoutBuilderException(Throwable cause) {
            super(cause);
        }
    }
}
