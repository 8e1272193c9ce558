// Stands in for the support SDK's link helper (the SDK is not served): Android's Linkify, with each link
// reporting its tap to the given listener instead of opening it.
package com.helpshift.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

public class LinkifyUtils {

    public static void addLinks(TextView textView, int mask, LinkClickListener listener) {
        Spannable text = new SpannableString(textView.getText());
        if (Linkify.addLinks(text, mask)) {
            setLinks(textView, text, listener);
        }
    }

    public static void addPatternLinks(TextView textView, Pattern pattern, String scheme, Linkify.MatchFilter matchFilter,
                                       Linkify.TransformFilter transformFilter, LinkClickListener listener) {
        Spannable text = new SpannableString(textView.getText());
        if (Linkify.addLinks(text, pattern, scheme, matchFilter, transformFilter)) {
            setLinks(textView, text, listener);
        }
    }

    private static void setLinks(TextView textView, Spannable text, final LinkClickListener listener) {
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // A link an earlier call already made keeps its one listener.
            if (text.getSpans(start, end, ClickableSpan.class).length == 0) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onLinkClicked(span.getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface LinkClickListener {
        void onLinkClicked(String url);
    }
}
