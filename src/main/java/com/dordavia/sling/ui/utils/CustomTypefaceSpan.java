/*
 * Span that applies a loaded typeface over the family set by TypefaceSpan, the same way for
 * drawing and for measuring.
 */
package com.dordavia.sling.ui.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its range in the given typeface; a null typeface falls back to the family.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Set after super so it overrides the family; measuring does the same so widths match the
        // drawn glyphs.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
