package com.dordavia.sling.ui.utils;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.dordavia.sling.model.SelectedTextIndices;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

/**
 * Colours, marks and strikes ranges of a TextView's text with spans.
 */
public class TextHighlighter {

    private final Activity activity;

    /**
     * The background of the word being selected; only one is kept per text.
     */
    private static class SelectionSpan extends BackgroundColorSpan {
        SelectionSpan(int color) {
            super(color);
        }
    }

    public TextHighlighter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Colours each range with the colour resource.
     */
    public void highlight(TextView textView, ArrayList<SelectedTextIndices> ranges, int colorRes) {
        // An empty list changes nothing.
        for (SelectedTextIndices range : ranges) {
            highlightRange(textView, range.getStartIndex(), range.getEndIndex(), colorRes);
        }
    }

    public void highlightRange(TextView textView, int start, int end, int colorRes) {
        // colorRes is a resource id here. highlightPermanent and highlightCorrections take a
        // colour value instead.
        setSpan(textView, new ForegroundColorSpan(activity.getResources().getColor(colorRes)), start, end);
    }

    /**
     * Marks the selected word with the view's highlight colour, dropping the previous selection.
     */
    public void highlight(TextView textView, int start, int end) {
        Spannable text = SpannableString.valueOf(textView.getText());
        // Only SelectionSpan is removed. Colours, strikes and permanent backgrounds, which are
        // BackgroundColorSpan, stay in place.
        for (SelectionSpan span : text.getSpans(0, text.length(), SelectionSpan.class)) {
            text.removeSpan(span);
        }
        // The text without the old selection must be in the view first, because setSpan reads the
        // text back from the view.
        textView.setText(text);
        setSpan(textView, new SelectionSpan(textView.getHighlightColor()), start, end);
    }

    /**
     * Gives the range a background of the colour value that stays after the selection moves on.
     */
    public void highlightPermanent(TextView textView, int start, int end, int color) {
        setSpan(textView, new BackgroundColorSpan(color), start, end);
    }

    /**
     * Strikes the incorrect words, colours their corrections with the colour value and marks the
     * translated words.
     */
    public void highlightCorrections(TextView textView, ArrayList<SelectedTextIndices> incorrect,
                                     ArrayList<SelectedTextIndices> corrected,
                                     ArrayList<SelectedTextIndices> translations, int color) {
        for (SelectedTextIndices range : incorrect) {
            setSpan(textView, new StrikethroughSpan(), range.getStartIndex(), range.getEndIndex());
        }
        for (SelectedTextIndices range : corrected) {
            setSpan(textView, new ForegroundColorSpan(color), range.getStartIndex(), range.getEndIndex());
        }
        // Translated words take the fixed background resource; the color argument applies only to
        // corrections.
        int translationColor = activity.getResources().getColor(R.color.chat_translation_word_permanent_bg);
        for (SelectedTextIndices range : translations) {
            highlightPermanent(textView, range.getStartIndex(), range.getEndIndex(), translationColor);
        }
    }

    private void setSpan(TextView textView, Object span, int start, int end) {
        Spannable text = SpannableString.valueOf(textView.getText());
        int length = text.length();
        // The range is clamped to the text. With length 10, start -2 and end 15 become 0 and 10. A
        // start of 12 with an end of 5 becomes the empty span 10 to 10.
        start = Math.max(0, Math.min(start, length));
        end = Math.max(start, Math.min(end, length));
        // Exclusive at both ends, so text inserted at an edge is not covered.
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The view's text is set again for every span, so n ranges set it n times.
        textView.setText(text);
    }
}
