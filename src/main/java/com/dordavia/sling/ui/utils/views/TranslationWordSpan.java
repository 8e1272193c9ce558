/*
 * Draws a word over the bg_translation_word drawable in a fixed text color, widened by padding.
 * getSize reserves the measured text width plus padding, and draw paints the background bitmap at
 * x and the text 5 pixels in from it.
 */
package com.dordavia.sling.ui.utils.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.dordavia.sling.UtterApp;
import com.dordavia.utter.mm.R;

public class TranslationWordSpan extends ReplacementSpan {

    final int padding =10;
    int color;
    public TranslationWordSpan(int translationTextColor) {
        color = translationTextColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable wordBackground = UtterApp.appContext.getResources().getDrawable(R.drawable.bg_translation_word);

        float measuredWidth = measureWidth(paint, text, start, end);

        int width = (int)(measuredWidth+padding);

        // A fresh bitmap is made on every draw; a 40.4-pixel word gives width (int)50.4 = 50,
        // matching getSize's Math.round(50.4) = 50.
        Bitmap border = Bitmap.createBitmap(width, bottom, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(border);

        wordBackground.setBounds(0, top + 3, c.getWidth(), c.getHeight());

        wordBackground.draw(c);

        canvas.drawBitmap(border, x, 0, paint);
        // Changes the color on the paint passed in, so the caller's paint keeps it after this
        // call.
        paint.setColor(color);
        canvas.drawText(text, start, end, x + padding / 2, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(measureWidth(paint,text, start, end)+padding);
    }

    private float measureWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
