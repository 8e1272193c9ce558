/*
 * A text view that shows a shortened copy of long text ending in a styled ellipsis and switches to
 * the full text on tap. setText keeps the full text, rebuilds the shortened copy and redisplays;
 * each click flips the expanded flag, redisplays and logs an analytics event. Trim length comes
 * from the first ExpandableTextView attribute, default 200, or from setTrimLength.
 */
package com.dordavia.sling.ui.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.dordavia.sling.UtterApp;
import com.dordavia.sling.analytics.AnalyticsManager;
import com.dordavia.sling.analytics.TrackingEvent;
import com.dordavia.sling.ui.utils.CustomTypefaceSpan;
import com.dordavia.sling.ui.utils.FontLoader;
import com.dordavia.utter.mm.R;

public class ExpandableTextView extends android.widget.TextView {

    /**
     * Read once when the class loads, so UtterApp.appContext must already be set before the first
     * instance is made.
     */
    private static final String ellipsis = UtterApp.appContext.getResources().getString(R.string.str_expandable_tv_ellipsis);

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    /**
     * While true, getDisplayableText returns the trimmed copy; while false it returns the full
     * text.
     */
    private boolean expanded = true;
    private int trimLength;
    int spanOffset = 3;
    private Context context;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.trimLength = typedArray.getInt(0, 200);
        typedArray.recycle();
        // The parent constructor may already have set text before trimLength was read.
        trimmedText = buildTrimmedText(originalText);
        applyText();

        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                expanded = !expanded;
                applyText();
                AnalyticsManager
                        .getInstance()
                        .trackEvent(new TrackingEvent.Builder(
                                "Home", "BTN_CLICKED", context.getString(R.string.anl_more_btn_clicked))
                                .build());
            }
        });
    }


    private void applyText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return expanded ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmedText = buildTrimmedText(text);
        bufferType = type;
        applyText();
    }

    /**
     * Works from the stored originalText rather than the argument, so originalText must be
     * assigned first, as setText does. Text of 350 characters with trimLength 200 becomes its
     * first 201 characters followed by the ellipsis; text of 200 characters or fewer is returned
     * unchanged.
     */
    private CharSequence buildTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            Typeface typeface = FontLoader.loadTypeface(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            CustomTypefaceSpan span = new CustomTypefaceSpan(ellipsis, typeface);
            SpannableStringBuilder trim = new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ellipsis);
            // The bold span starts spanOffset characters into the ellipsis and runs to the end, so
            // the first three ellipsis characters keep the normal font.
            trim.setSpan(span, Math.abs(trim.length() - ellipsis.length() + spanOffset), trim.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return trim;
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = buildTrimmedText(originalText);
        applyText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}
